/*
 * Collects frame-timing statistics for a debug view. FPSMeasure keeps the last interval frame
 * durations in a ring buffer. Its update method fills the buffer, and its synchronized getters
 * scan it for the minimum, maximum and mean, alongside a running count of frames over the jank
 * limit. FPSCounter is a fluent front end over one static Counter, which registers with the
 * Choreographer and counts frames between vsync timestamps. Each time more than the interval has
 * elapsed, the Counter passes a frames-per-second value to its listeners. Set the interval and add
 * listeners before calling start, since stop drops every listener.
 */
package com.quadarix.stdapp.ui.debug;

import android.view.Choreographer;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FPS
{
    public static class FPSMeasure
    {
        @SerializedName( "interval" )
        private final int interval;
        @SerializedName( "jankLimit" )
        private final float jankLimit;
        @SerializedName( "count" )
        private long count = 0L;
        @SerializedName( "janks" )
        private int jank = 0;
        @SerializedName( "measures" )
        private final float[] frameTimes;

        /**
         * interval must be positive: it sizes the buffer and is the divisor of the slot modulo,
         * which throws on zero.
         */
        public FPSMeasure( int interval, float jankLimitMillis )
        {
            this.interval = interval;
            this.jankLimit = jankLimitMillis;

            this.frameTimes = new float[ this.interval ];
        }

        public synchronized void update( float frameTime )
        {
            count++;

            if ( frameTime > jankLimit )
            {
                jank++;
            }

            // Example: with interval 4, samples 1 to 4 go to slots 1, 2, 3, 0, and the fifth
            // overwrites slot 1.
            final int index = (int) ( count % interval );
            frameTimes[ index ] = frameTime;
        }

        public synchronized float getMin()
        {
            float res = Float.MAX_VALUE;
            int i = (int) ( count % interval );
            // Before a wrap, samples sit in slots 1..count, so the downward scan stops at 1. With
            // no samples the loop never runs and Float.MAX_VALUE is returned.
            while ( i >= ( count >= interval ? 0 : 1 ) )
            {
                final float n = frameTimes[ i ];
                if ( n < res )
                {
                    res = n;
                }
                i--;
            }

            // Once the buffer has wrapped, slot 0 (taken in the loop above) and the slots from the
            // newest one to the end also hold samples and are scanned too.
            if ( count >= interval )
            {
                i = (int) ( count % interval );
                while ( i < frameTimes.length )
                {
                    final float n = frameTimes[ i ];
                    if ( n < res )
                    {
                        res = n;
                    }
                    i++;
                }
            }

            return res;
        }

        public synchronized float getMax()
        {
            // Starts at zero, so an empty measure reports 0.
            float res = 0.0f;
            int i = (int) ( count % interval );
            while ( i >= ( count >= interval ? 0 : 1 ) )
            {
                final float n = frameTimes[ i ];
                if ( n > res )
                {
                    res = n;
                }
                i--;
            }

            if ( count >= interval )
            {
                i = (int) ( count % interval );
                while ( i < frameTimes.length )
                {
                    final float n = frameTimes[ i ];
                    if ( n > res )
                    {
                        res = n;
                    }
                    i++;
                }
            }

            return res;
        }

        public synchronized int getJank()
        {
            return jank;
        }

        public synchronized float getMean()
        {
            int sampleCount = 0;
            float mean = 0.0f;
            int i = (int) ( this.count % interval );

            while ( i >= ( this.count >= interval ? 0 : 1 ) )
            {
                mean += frameTimes[ i ];
                sampleCount++;
                i--;
            }

            // After a wrap the loop above took slot 0 and the newest slot, so this starts after it.
            if ( this.count >= interval )
            {
                i = (int) ( this.count % interval ) + 1;
                while ( i < frameTimes.length )
                {
                    mean += frameTimes[ i ];
                    sampleCount++;
                    i++;
                }
            }

            // With no samples, sampleCount stays 0 and the float division yields NaN. Example:
            // with interval 4 after 5 updates, the first loop sums slots 1 and 0 and the second
            // sums slots 2 and 3, four samples in all.
            return mean / sampleCount;
        }
    }

    public static class FPSCounter
    {
        // Frame rate calculator based on Choreographer's FrameCallback
        public static class Counter implements Choreographer.FrameCallback
        {
            private final List<Listener> listeners;
            private final Choreographer choreographer;
            /**
             * Zero means no reference frame yet, so doFrame takes the next frame as the start of a
             * window.
             */
            private long frameStartTime = 0L;
            private int framesRendered = 0;
            /**
             * Window length in milliseconds; a rate is reported only once more than this has
             * passed.
             */
            private int interval = 500;

            private Counter()
            {
                listeners = new ArrayList<>();
                // getInstance returns the Choreographer of the calling thread's Looper, so the
                // Counter must be built on a Looper thread, and frame and listener callbacks run
                // there.
                choreographer = Choreographer.getInstance();
            }

            public void start()
            {
                choreographer.postFrameCallback( this );
            }

            public void stop()
            {
                // Resetting makes the next start take its first frame as a fresh reference instead
                // of measuring across the stopped gap.
                frameStartTime = 0L;
                framesRendered = 0;
                listeners.clear();
                choreographer.removeFrameCallback( this );
            }

            public void addListener( Listener listener )
            {
                listeners.add( listener );
            }

            public void setInterval( int millis )
            {
                interval = millis;
            }

            @Override
            public void doFrame( long frameTimeNanos )
            {
                long frameTimeMillis = TimeUnit.NANOSECONDS.toMillis( frameTimeNanos );
                if ( frameStartTime > 0L )
                {
                    // Calculate time passed based on FrameCallback's given frame time in milliseconds
                    final long timePassedMS = frameTimeMillis - frameStartTime;
                    framesRendered++;

                    if ( timePassedMS > interval )
                    {
                        // Example: with interval 500, if 31 frames are counted when 516 ms have
                        // passed, 1000 * 31 / 516 gives about 60.1 fps.
                        final float fps = ( 1000 * framesRendered ) / (float) timePassedMS;
                        frameStartTime = frameTimeMillis;
                        framesRendered = 0;

                        for ( Listener l : listeners )
                        {
                            l.update( fps );
                        }
                    }
                }
                else
                {
                    frameStartTime = frameTimeMillis;
                }

                // A posted frame callback fires only once, so re-posting keeps counting every
                // frame until stop removes it.
                choreographer.postFrameCallback( this );
            }
        }

        public interface Listener
        {
            /**
             * Gets called when fps has been calculated
             * @param fps float based on the interval provided
             */
            void update( float fps );
        }

        /**
         * Shared by all FPSCounter objects; each setup replaces it, so every instance drives the
         * Counter from the latest setup.
         */
        private static Counter counter;

        private FPSCounter()
        {
            counter = new Counter();
        }

        /**
         * Object instantiation
         * @return FPSCounter object
         */
        public static FPSCounter setup()
        {
            return new FPSCounter();
        }

        /**
         * Set calculation interval
         * @param millis interval in milliseconds
         * @return FPSCounter object
         */
        public FPSCounter interval( int millis )
        {
            counter.setInterval( millis );
            return this;
        }

        /**
         * Provide a consumer for update
         * @param consumer Listener
         * @return FPSCounter object
         */
        public FPSCounter listener( Listener consumer )
        {
            counter.addListener( consumer );
            return this;
        }

        /**
         * To start the counter
         */
        public void start()
        {
            counter.start();
        }

        /**
         * To stop the counter
         */
        public void stop()
        {
            counter.stop();
        }
    }
}
