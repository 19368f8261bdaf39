/*
 * Contract for a volume source that begins reporting on start and stops on stop.
 */
package com.cyvivan.electrombile.helper.volume;

public interface VolumeWatcher {

    void start();

    void stop();
}
