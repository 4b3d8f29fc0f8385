/*
 * Wraps a SwiperBase card reader by forwarding each call to one shared reader obtained from the
 * inherited getInstance. The reader lives in a static field. Constructing any wrapper therefore
 * replaces the reader that every existing wrapper forwards to, and stop() clears it for all of
 * them. While no reader is held, calls do nothing and return false or STATUS_IDLE.
 */
package com.lantafen.reader;

import android.content.Context;

import com.newland.swiper.SwiperBase;

/**
 * 磁条卡读卡器 <br>
 * 使用流程:<br>
 * 
 * <pre>
 * <code>
 * cardReader = new CardReaderWrapper(context, listener);
 * cardReader.reset();
 * cardReader.start();
 * </code>
 * </pre>
 * 
 */
public final class CardReaderWrapper extends SwiperBase {
  private static  SwiperBase reader = null;

  /**
   * Numeric codes exposed by getState; getStatus falls back to STATUS_IDLE when no reader is held.
   */
  public enum CardReaderStatus {
    // 已经停止或被unplug
    STATUS_IDLE(0x01),
    // 启动成功，等待设备接入或音量调节
    STATUS_WAIT_DEVICE(0x02),
    // 已经接收，开始刷卡检测
    STATUS_DETECTING(0x03),
    // 插入设备并调好音量
    STATUS_READY(0x04);

    private CardReaderStatus(int state) {
      this.state = state;
    }

    private int state;

    public int getState() {
      return state;
    }
  }

  public enum DecodeError {
    // 刷卡失败(包括刷卡卡号为空),请刷卡重试
    DECODE_SWIPE_FAIL(0x01),

    // 刷卡时 数据计算中断,请刷卡重试
    DECODE_CRC_ERROR(0x02),

    // 刷卡时 数据解码失败,请刷卡重试
    DECODE_COMM_ERROR(0x03),

    // 刷卡时 超时,未知错误 ,请刷卡重试
    DECODE_UNKNOWN_ERROR(0x04);

    private DecodeError(int decode) {
      this.decode = decode;
    }

    private int decode;

    public int getDecode() {
      return decode;
    }
  }

  /**
   * Callbacks implemented by the caller and handed to getInstance together with the context when
   * the wrapper is built.
   */
  public interface CardReaderListener {
    void onStatusChanged(int status);

    void onDecodeError(DecodeError error);

    void onTimeout();

    void onCardNumber(String cardNumber);

    void onCancelled();

    void onError(int errorCode, String errMsg);

    void onDataReceived(byte[] data, int length);

    void onSwipeStart();

    void onSwipeEnd();

    void onReady();
  }

  public CardReaderWrapper(Context context, CardReaderListener listener){
      reader = getInstance(context,listener);
  }

  /**
   * Stops the held reader and drops it; until a new wrapper is constructed, later start, reset and
   * sendData calls do nothing.
   */
  @Override
  public void stop() {
      if(reader != null){
          reader.stop();
      }
      reader = null;
  }

  @Override
  public void setPacketSize(int packetSize) {
      if(reader!=null){
          reader.setPacketSize(packetSize);
      }
  }

  @Override
  public boolean sendData(byte[] data) {
      if(reader != null){
          return reader.sendData(data);
      }
      return false;
  }

  @Override
  public CardReaderStatus getStatus() {
      if(reader != null){
          return reader.getStatus();
      }
      return CardReaderStatus.STATUS_IDLE;
  }

  @Override
  public void start() {
      if(reader != null){
          reader.start();
      }
  }

  @Override
  public void reset() {
      if(reader != null){
          reader.reset();
      }
  }

  @Override
  public boolean isHeadsetConnected() {
    if(reader != null){
        return reader.isHeadsetConnected();
    }
    return false;
  }
}
