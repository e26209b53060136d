package com.quadarix.core;

/**
 * The result of a route request, as a RouteSnapshot holds it.
 */
class MPRouteResult {
}
