/*
 * Changes the speed of 16-bit PCM by cutting out or repeating pitch periods with a crossfade;
 * volume is applied only as bytes are read out. G decodes bytes into input frames and runs
 * process, which moves changed frames to output and keeps the unprocessed tail. y encodes output
 * frames back to bytes, and o pushes the leftover input through unchanged. Every public method
 * locks the instance.
 */
package com.qq.reader.wxtts.play.decode;

/**
 * Speed and volume changer for 16-bit little-endian PCM (the sonic pitch-synchronous overlap-add method):
 * G() writes bytes in, y() reads the changed bytes out, o() flushes what is left, D() sets speed, E() volume.
 */
public class Sonic {
    private final int numChannels;
    private final int minPeriod;
    private final int maxPeriod;
    private final int maxRequired;
    private short[] input = new short[4096];
    private int numInput;
    private short[] output = new short[4096];
    private int numOutput;
    private int remainingInputToCopy;
    private float speed = 1.0f;
    private float volume = 1.0f;

    public Sonic(int sampleRate, int numChannels) {
        this.numChannels = Math.max(1, numChannels);
        // At 16000 Hz these come to 40 and 246 frames, so process needs 492 frames buffered before
        // it changes anything.
        this.minPeriod = sampleRate / 400;
        this.maxPeriod = sampleRate / 65;
        this.maxRequired = 2 * maxPeriod;
    }

    /** setSpeed */
    public synchronized void D(float speed) {
        // A speed of zero or below falls back to 1, which process passes straight through.
        this.speed = speed > 0 ? speed : 1.0f;
    }

    /** setVolume */
    public synchronized void E(float volume) {
        this.volume = volume;
    }

    /** writeBytesToStream */
    public synchronized void G(byte[] bytes, int count) {
        // Only whole frames count: 10 bytes of stereo make 2 frames, and the last 2 bytes are
        // dropped rather than kept for the next call.
        int frames = count / (2 * numChannels);
        int n = frames * numChannels;
        input = ensure(input, numInput * numChannels + n);
        for (int i = 0; i < n; i++) {
            // Little-endian order: the low byte is masked to 0..255, and the high byte keeps its
            // sign.
            input[numInput * numChannels + i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
        }
        numInput += frames;
        process();
    }

    /** flushStream: whatever input is left goes out unchanged. */
    public synchronized void o() {
        process();
        appendOutput(input, 0, numInput);
        numInput = 0;
        remainingInputToCopy = 0;
    }

    /** readBytesFromStream; returns the number of bytes put into out. */
    public synchronized int y(byte[] out, int maxBytes) {
        int frames = Math.min(numOutput, maxBytes / (2 * numChannels));
        int n = frames * numChannels;
        for (int i = 0; i < n; i++) {
            // Volume is applied on the way out and clamped to the 16-bit range, so 30000 at volume
            // 2 becomes 32767.
            int v = (int) (output[i] * volume);
            if (v > Short.MAX_VALUE) v = Short.MAX_VALUE;
            else if (v < Short.MIN_VALUE) v = Short.MIN_VALUE;
            out[2 * i] = (byte) v;
            out[2 * i + 1] = (byte) (v >> 8);
        }
        System.arraycopy(output, n, output, 0, (numOutput - frames) * numChannels);
        numOutput -= frames;
        return n * 2;
    }

    private static short[] ensure(short[] a, int samples) {
        if (a.length >= samples) return a;
        short[] b = new short[Math.max(samples, a.length * 2)];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    private void appendOutput(short[] src, int frameOffset, int frames) {
        output = ensure(output, (numOutput + frames) * numChannels);
        System.arraycopy(src, frameOffset * numChannels, output, numOutput * numChannels, frames * numChannels);
        numOutput += frames;
    }

    private void process() {
        // Speeds within 0.00001 of 1 skip the pitch work and copy input straight to output.
        if (speed > 0.99999f && speed < 1.00001f) {
            appendOutput(input, 0, numInput);
            numInput = 0;
            return;
        }
        if (numInput < maxRequired) return;
        int position = 0;
        do {
            // Frames counted here are copied unchanged between changed periods, which is how
            // speeds between 0.5 and 2 are reached.
            if (remainingInputToCopy > 0) {
                int n = Math.min(maxRequired, remainingInputToCopy);
                appendOutput(input, position, n);
                remainingInputToCopy -= n;
                position += n;
            } else {
                int period = findPitchPeriod(position);
                if (speed > 1.0f) {
                    // At speed 1.5 with a 100-frame period, 200 frames are crossfaded into 100,
                    // then 100 more are copied, so 300 frames in give 200 out.
                    position += period + skipPitchPeriod(position, period);
                } else {
                    // At speed 0.75 with a 100-frame period, the period goes out, then 100
                    // crossfaded frames, then 200 copied, so 300 frames in give 400 out.
                    position += insertPitchPeriod(position, period);
                }
            }
        } while (position + maxRequired <= numInput);
        // The unconsumed tail moves to the front to wait for the next write.
        System.arraycopy(input, position * numChannels, input, 0, (numInput - position) * numChannels);
        numInput -= position;
    }

    private int findPitchPeriod(int position) {
        int bestPeriod = minPeriod;
        long minDiff = Long.MAX_VALUE;
        for (int period = Math.max(1, minPeriod); period <= maxPeriod; period++) {
            long diff = 0;
            for (int i = 0; i < period; i++) {
                diff += Math.abs(mono(position + i) - mono(position + i + period));
            }
            // Compares average differences (diff per period) by cross-multiplying, keeping the
            // period whose shifted copy matches best; the first period is taken outright.
            if (minDiff == Long.MAX_VALUE || diff * bestPeriod < minDiff * period) {
                minDiff = diff;
                bestPeriod = period;
            }
        }
        return bestPeriod;
    }

    private int mono(int frame) {
        int sum = 0;
        for (int c = 0; c < numChannels; c++) sum += input[frame * numChannels + c];
        return sum / numChannels;
    }

    private int skipPitchPeriod(int position, int period) {
        int newSamples;
        if (speed >= 2.0f) {
            newSamples = (int) (period / (speed - 1.0f));
        } else {
            newSamples = period;
            remainingInputToCopy = (int) (period * (2.0f - speed) / (speed - 1.0f));
        }
        overlapAdd(newSamples, position, position + period);
        return newSamples;
    }

    private int insertPitchPeriod(int position, int period) {
        int newSamples;
        if (speed < 0.5f) {
            newSamples = (int) (period * speed / (1.0f - speed));
        } else {
            newSamples = period;
            remainingInputToCopy = (int) (period * (2.0f * speed - 1.0f) / (1.0f - speed));
        }
        appendOutput(input, position, period);
        overlapAdd(newSamples, position + period, position);
        return newSamples;
    }

    private void overlapAdd(int frames, int rampDown, int rampUp) {
        output = ensure(output, (numOutput + frames) * numChannels);
        for (int c = 0; c < numChannels; c++) {
            int o = numOutput * numChannels + c;
            int d = rampDown * numChannels + c;
            int u = rampUp * numChannels + c;
            for (int t = 0; t < frames; t++) {
                // A linear crossfade: frames from rampDown fade from full weight to none while
                // frames from rampUp fade in.
                output[o] = (short) ((input[d] * (frames - t) + input[u] * t) / frames);
                o += numChannels;
                d += numChannels;
                u += numChannels;
            }
        }
        numOutput += frames;
    }
}
