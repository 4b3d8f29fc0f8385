/*
 * Captures 44.1 kHz mono 16-bit microphone audio on a background thread, smooths each 2205-sample
 * block and pushes it into a ShortBufferQueue for a decoder to consume. start sets the volatile
 * recording flag and launches a thread running RecordRunnable with this recorder. recordAudio
 * loops while that flag is true, and stop clears it and waits up to one second for the thread.
 * When the logger is enabled and a directory was found, processed samples are also written to a
 * file as little-endian bytes.
 */
package com.newland.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Build;
import android.text.format.Time;

import com.newland.audio.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public final class AudioRecorder {

    private static final Logger LOG = LogFactory.getLogger(AudioRecorder.class, false);
    
  //录音线程
    private Thread recordThread = null;
    /**
     * Volatile because start and stop change it on the caller's thread while the recording loop
     * reads it on the record thread.
     */
    private volatile boolean recording = false;

    /**
     * An empty path means no directory, for example after a null context, and file output is then
     * skipped.
     */
    private String filePath = "";
    
    private AudioRecord audioRecord = null;
    
  //缓冲数据队列
    private ShortBufferQueue queue = null;

    public AudioRecorder(Context context, ShortBufferQueue queue) {
        if(context != null) {
            this.filePath = FileUtils.getDirectory(context);
        }
        this.queue = queue;
    }
    
    /**
     * Applies a 1-2-1 weighted average in place to each interior sample from left to right, so
     * each update already uses the smoothed previous sample; e.g. neighbours 0, 8, 4 give (0 + 16
     * + 4) / 4 = 5. The first and last elements keep their values, and any pos other than 3 leaves
     * the array untouched.
     */
    private static void smooth(short[] d, int pos) {
        if(pos == 3) {
            for(int i=2; i<d.length; i++) {
                d[i-1] = (short)((d[i-2] + d[i-1] * 2 + d[i]) / 4);
            }
        }
    }

    final void recordAudio() {
        FileOutputStream out = null;

        if(LOG.isEnabled() && !"".equals(filePath)) {
            Time t = new Time();
            t.setToNow();
            // Time.month is zero-based, hence the +1; the name combines device model, OS release
            // and local time.
            String fname = Build.MODEL + "_" + Build.VERSION.RELEASE + "_" + String.format("%04d-%02d-%02d_%02d-%02d-%02d",
                    t.year, t.month + 1, t.monthDay,
                    t.hour, t.minute, t.second) + "_" + "recordAudio.log";
           File f =  FileUtils.createFile(filePath, fname);
            // 打开录音文件
            try {
                // Opened in append mode; if opening fails, out stays null and recording continues
                // without the file copy.
                out = new FileOutputStream(f,true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        try{
            //打开录音
            final int SAMPLE_FREQ = 44100 ;
            int BUFF_SIZE = AudioRecord.getMinBufferSize(
                    SAMPLE_FREQ, 
                    AudioFormat.CHANNEL_IN_MONO, //单声道
                    AudioFormat.ENCODING_PCM_16BIT //PCM 16BIT；
                     );
            // 2205 samples are 50 ms at 44.1 kHz, so the floor of 8820 bytes fits two blocks; the
            // result is then doubled, e.g. a device minimum of 3584 becomes 8820, then 17640.
            if(BUFF_SIZE < 2205*4) BUFF_SIZE = 2205*4;
            BUFF_SIZE *= 2;
            // Releases an instance left from an earlier run before replacing it.
            if(audioRecord != null){
                if(audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED){
                    audioRecord.release();
                }
            }
            audioRecord = new AudioRecord(
                    AudioSource.MIC
                    , SAMPLE_FREQ
                    , AudioFormat.CHANNEL_IN_MONO //单声道
                    , AudioFormat.ENCODING_PCM_16BIT //PCM 16BIT；
                    , BUFF_SIZE
                    );
            int i = 0;
            // Polls at most five times, 50 ms apart (about 250 ms). If the recorder is still
            // uninitialized, the method returns and the finally block releases it and clears
            // recording.
            while(i < 5 && audioRecord.getState() != AudioRecord.STATE_INITIALIZED){
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                }
                i++;
            }

            if(audioRecord.getState() != AudioRecord.STATE_INITIALIZED){
                LOG.info("AudioRecord init error!");
                return;
            }

            audioRecord.startRecording();
            // Counts consecutive empty reads; once past 5, each further failure logs an error, but
            // the loop keeps running.
            int sleep_count = 0;

            final int DATA_SIZE = 2205;
            short[] tempdata = new short[DATA_SIZE];//每次读取的数据
            //上一块数据末尾的两个采样，用于平滑衔接
            short[] tail = new short[4];
            // Holds two samples carried from the previous block followed by the new block; the
            // last two slots are never written by this loop.
            short[] ext_data = new short[DATA_SIZE+4];
            while(recording) {
                //睡眠5ms
                Thread.sleep(5);
                //从录音设备读取数据，返回读取的short个数
                int size = audioRecord.read(tempdata, 0, tempdata.length);
                if(size > 0 ){
                    sleep_count = 0;
                }else{
                    sleep_count++;
                    if(sleep_count > 5){
                        LOG.info("AudioRecord error!");
                    }
                    continue;
                }
                // Prepending the previous block's last two samples lets the smoothing run across
                // the block boundary instead of restarting at its edge.
                System.arraycopy(tail, 0, ext_data, 0, 2);
                System.arraycopy(tempdata, 0, ext_data, 2, tempdata.length);
                //对数据进行平滑处理
                smooth(ext_data, 3);
                smooth(ext_data, 3);

                // 拷贝扩展信息，原始数据有冗余
                short[] data = new short[tempdata.length];
                // Output starts one slot in: the last carried sample followed by the first 2204
                // new samples.
                System.arraycopy(ext_data, 1, data, 0, data.length);
                // ext_data[2205] and ext_data[2206], the smoothed last two new samples, become the
                // carry for the next block.
                System.arraycopy(ext_data, data.length, tail, 0, 2);
                
                // More than 50 queued blocks is about 2.5 s of audio; the backlog is dropped so
                // the decoder works on recent samples.
                if(queue.size() > 50) {
                	LOG.debug("Incoming Queue full!, Clear It!\n");
                    queue.clear();
                }

                //将缓冲数据加入队列，解码程序会从队列中取出数据进行解码
                queue.push(data);

                //录音时，数据写入文件备份
                if(LOG.isEnabled() && !"".equals(filePath) && out != null) { //录音日志
                    try {
                        // Each sample is written low byte first, e.g. 0x1234 becomes 0x34 then
                        // 0x12.
                        byte[] bts = new byte[data.length * 2];
                        for (int j = 0; j < data.length; j++) {
                            bts[j * 2] = (byte)(data[j] & 0x00FF);
                            bts[j * 2 + 1] = (byte)(data[j] >>> 8);
                        }
                        out.write(bts);
                        out.flush();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            out.close();
                        } catch (Exception ex) {
                        }
                        out = null;
                    }
                }

                Thread.sleep(10);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            // stop is called only while the recorder is actually recording; release follows even
            // if stop threw.
            if(audioRecord != null){
                try{
                    if(audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING){
                        audioRecord.stop();
                    }
                }catch(Exception e){
                    LOG.info("unexcept recorder status!");
                    e.printStackTrace();
                }
                audioRecord.release();
            }
            audioRecord = null;
            // Clearing the flag here lets start launch a new thread after the loop ended on its
            // own, such as on init failure.
            recording = false;

            // 关闭录音文件
            if(out != null) {
                try {
                    out.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }//end of recordAudio

    public boolean isRecording() {
        
        return this.recording;
    }
    //开启线程
    public void start() {
        
        if (!isRecording()) {
            recording = true;
            recordThread = new Thread(new RecordRunnable(this));
            // MAX_PRIORITY / 2 is 5, the normal priority, below the decode thread's maximum.
            recordThread.setPriority(Thread.MAX_PRIORITY / 2);
            //开启录音
            recordThread.start();
        }
    }
    //结束录音
    public void stop() {
       
        synchronized(this) {
            if (recording) {
                recording = false;
            }
            try{
                if(recordThread != null && recordThread.isAlive()){
                    // Waits at most one second for the loop to see the cleared flag and finish its
                    // cleanup; on timeout, stop returns anyway.
                    recordThread.join(1000);
                }
            }catch(Exception e){
            }
        }
    }
}
