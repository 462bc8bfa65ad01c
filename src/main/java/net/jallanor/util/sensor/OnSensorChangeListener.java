/*
 * Callback that receives the sensor controller whose reading changed.
 */
package net.jallanor.util.sensor;

public interface OnSensorChangeListener<T extends SensorBaseCtl> {
    public void onSensorChange(T ctl);
}
