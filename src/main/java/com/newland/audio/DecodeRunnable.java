/*
 * Runs DecodeWorker's consumer loop: every 20 ms it pops a sample block from the shared queue.
 * While not decoding, it uses DecoderBase.findSync to decide whether a signal has begun. Once
 * decoding, it appends blocks to a pool until findPreamble reports a hit or more than 52795
 * samples have gathered. It then decodes the pool with the sync type, passes any result to the
 * listener and resets.
 */
package com.newland.audio;

import com.newland.audio.channel.driver.model.DecodedData;

class DecodeRunnable implements Runnable {
	final DecodeWorker owner;

	DecodeRunnable(DecodeWorker owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// With 2205-sample blocks, 52795 plus one more block is exactly 55000, so the final copy
		// still fits.
		short[] dataPool = new short[55000];
		int currentDecodeLen = 0;//已接收采样数
		int maxScore = 0;
		DecodeResult decodeResult = new DecodeResult();
		while (owner.running) {
			try {
				Thread.sleep(20);
				// 如果不处于解码状态，循环检测寻找前导码
				short[] data = owner.queue.pop();
				if (data != null) {
					int score = 0;
					if (!owner.decoding) {
						//判断是否有同步导线
						decodeResult = DecoderBase.findSync(data, 0, data.length);
						score = decodeResult.position;
						if (score >= 0) {// 这是一个信号,准备探测解码所谓同步波
							if (score > 200) {// 出现同步波
								currentDecodeLen = 0;
							}
							owner.LOG.debug("onDecoding");
							owner.decoding = true;
						} else {// 只是合理的有效数据,一般认为是空
							// maxScore tracks the highest negative score seen; a score of -3 or
							// more counts as no signal and resets it to 0.
							if (maxScore < score) {// 在离最佳程度越来也近
								maxScore = score;
								currentDecodeLen = 0;
							} else {
								if (score >= -3 && maxScore < -50) {
									currentDecodeLen = 0;
									System.out.println("Perheps DATA");
								}

								if (score >= -3) {// 认为无信号
									maxScore = 0;
									currentDecodeLen = 0;
								} else {
									currentDecodeLen = 0;
								}
							}
						}
					}

					// 如果处于解码状态,缓冲数据
					if (owner.decoding) {
						// 缓冲中
						System.arraycopy(data, 0, dataPool, currentDecodeLen, data.length);
						currentDecodeLen += data.length;

						// 是否收满了
						// 检测是否有前导码
						score = DecoderBase.findPreamble(data, 0, data.length);
						// A preamble in the newest block ends buffering early; otherwise buffering
						// continues until the pool passes 52795 samples.
						if (score <= 0) {
							if (currentDecodeLen <= 52795) {
								continue;// 没有满继续接受
							}
						}

						// 收满了,检测
						try {
							owner.LOG.verbose(String.format("To decode %d samples\n", currentDecodeLen));
							// The type comes from the findSync call that switched on decoding.
							DecodedData decodedData = DecoderBase.decodeByMode(decodeResult.type, dataPool, currentDecodeLen);
							if (decodedData != null) {
								if (owner.listener != null)
									owner.listener.onDecoded(decodedData);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						//clear ,be ready
						owner.decoding = false;
						currentDecodeLen = 0;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		owner.running = false;
	}
}
