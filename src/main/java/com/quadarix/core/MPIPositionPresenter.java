package com.quadarix.core;

/**
 * Shows the user's position on the map of a map provider.
 */
public interface MPIPositionPresenter
{
}
