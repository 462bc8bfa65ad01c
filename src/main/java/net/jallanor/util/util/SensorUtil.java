/*
 * Tracks device orientation from the accelerometer and magnetometer and passes raw readings to an
 * optional callback. start stores the callback and registers this object for the first sensor of
 * each kind. Each onSensorChanged then keeps a copy of the latest reading, recomputes azimuth,
 * pitch and roll in whole degrees from both readings, and reports the new reading when a callback
 * is set. stop unregisters and drops the callback; after that the getters keep returning the last
 * values.
 */
package net.jallanor.util.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class SensorUtil implements SensorEventListener{

    // センサマネージャ
    private SensorManager mSensorManager;

    // 地磁気
    private float[] mMagneticValues = {0.0f, 0.0f, 0.0f};

    // 加速度
    private float[] mAccelerometerValues = {0.0f, 0.0f, 0.0f};

    // 行列数
    private static final int MATRIX_SIZE = 16;

    // 次元3
    private static final int DIMENSION = 3;

    private Context mContext;

    /**
     * Whole degrees from 0 to 359, as produced by radianToDegrees.
     */
    private int mAzimuthZ;
    private int mPitchX;
    private int mRollY;
    private CallBack mCallBack;

    public SensorUtil(Context context) {
        super();
        mContext = context;
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * センサがスタートする
     */
    public void start(CallBack callBack) {

        mCallBack = callBack;

        // 加速度センサーのセンサーリストの取得
        List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

        // If the device has no sensor of this kind, it is skipped silently, and that reading stays
        // at its starting zeros.
        if (0 < sensors.size()) {
            // 加速度センサーリストの取得
            Sensor s = sensors.get(0);
            mSensorManager.registerListener(this, // リスナーの登録
                    s, // センサーの登録
                    SensorManager.SENSOR_DELAY_UI); // センサーの更新間隔
        }

        // 地磁気センサーのセンサーリストの取得
        sensors = mSensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);

        if (0 < sensors.size()) {
            // 地磁気センサーリストの取得
            Sensor s = sensors.get(0);
            mSensorManager.registerListener(this, // リスナーの登録
                    s, // センサーの登録
                    SensorManager.SENSOR_DELAY_UI); // センサーの更新間隔
        }
    }

    /**
     * センサーをストップする
     */
    public void stop() {

        // リスナーの登録解除
        mSensorManager.unregisterListener(this);

        mCallBack = null;
    }

    // 方向等を度で取得
    private int radianToDegrees(float rad) {
                  // 0未満は360を足しこむ
        return ( rad >= 0.0f ) ? 
                  (int)Math.floor( Math.toDegrees(rad) ) : 
                  (int)Math.floor( Math.toDegrees(rad) + 360 );
      }

    /* (non Javadoc)
     * @see android.hardware.SensorEventListener#onSensorChanged(android.hardware.SensorEvent)
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        // 種別に応じて処理を振り分ける
        switch (event.sensor.getType()) {

            // 地磁気センサーの場合
            case Sensor.TYPE_MAGNETIC_FIELD:
                // Cloned because the system may reuse the event's values array after this call
                // returns.
                mMagneticValues = event.values.clone();
                break;

            // 加速度センサーの場合
            case Sensor.TYPE_ACCELEROMETER:
                mAccelerometerValues = event.values.clone();
                break;
        }

        // Both arrays start as zeros, so until each sensor has reported once, the orientation is
        // computed with zeros for the missing reading.
        if (mMagneticValues != null && mAccelerometerValues != null) {
            // 行列格納配列
            float[] R = new float[MATRIX_SIZE];
            // 16-element arrays make getRotationMatrix write 4x4 matrices, a size getOrientation
            // also accepts.
            float[] I = new float[MATRIX_SIZE];


            // バッファから行列（正確には回転行列）を求める
            SensorManager.getRotationMatrix(R, I, mAccelerometerValues,
                    mMagneticValues);

            // getOrientation writes azimuth, pitch and roll in radians in that order, so index 0
            // feeds azimuth, 1 pitch and 2 roll.
            float[] actual_orientation = new float[DIMENSION];
            // 実行方向を求める
            SensorManager.getOrientation(R, actual_orientation);

            // 行列から読み取った回転の値(ラジアン)を変換する
            mAzimuthZ = radianToDegrees(actual_orientation[0]);	//z軸
            // Negative angles wrap around: -π/6 rad is -30° and becomes 330, and floor turns
            // 359.7° into 359.
            mPitchX = radianToDegrees(actual_orientation[1]);	//x軸
            mRollY = radianToDegrees(actual_orientation[2]);	//y軸
        }

        if( mCallBack != null ) {
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                // Magnetic readings are taken straight from the event and accelerometer readings
                // from the stored copy; both hold the same numbers here.
                mCallBack.onMagneticChange(event.values[0], event.values[1], event.values[2]);
            }else if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
                mCallBack.onAccelerometerChange(mAccelerometerValues[0], mAccelerometerValues[1], mAccelerometerValues[2]);
            }
        }
    }

    /* (non Javadoc)
     * @see android.hardware.SensorEventListener#onAccuracyChanged(android.hardware.Sensor, int)
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * @return mAccelerometerValues
     */
    public float[] getAccelerometerValues() {
        // Returns the stored array itself. Each accelerometer event replaces it with a new copy,
        // so a caller keeps the reading it got and does not see later ones.
        return mAccelerometerValues;
    }

    /**
     * @return mAzimuthZ
     */
    public synchronized int getAzimuth() {
        return mAzimuthZ;
    }

    /**
     * @return mMagneticValues
     */
    public float[] getMagneticValues() {
        return mMagneticValues;
    }

    /**
     * Swaps the callback without changing sensor registration; with null, reports stop but
     * orientation keeps updating.
     */
    public void setListener(CallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Called from onSensorChanged with the three axis values of the reading that just arrived.
     */
    public interface CallBack {
        void onMagneticChange(float x, float y, float z);
        void onAccelerometerChange(float x, float y, float z);
    }

    /**
     * @return mPitchX
     */
    public synchronized int getPitch() {
        return mPitchX;
    }

    /**
     * @return mRollY
     */
    public synchronized int getRoll() {
        return mRollY;
    }
}
