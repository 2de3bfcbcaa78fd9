/*
 * Fronts an AudioTrackPlayerImpl and posts most control calls to the main thread through
 * MainLooperHandler. It keeps its own playState, separate from the wrapped player's, and uses it
 * to gate pause, resume, stop and buffer updates. startPlay records the utterance id in the base
 * class before posting. The wrapped callback compares each completion's id with that latest
 * playId. Resuming from STOP replays the last recorded utterance.
 */
package com.qq.reader.wxtts.play;

import android.content.Context;

import com.qq.reader.wxtts.handler.MainLooperHandler;
import com.qq.reader.wxtts.log.Log;

/**
 * description ： 播放代理类
 */
public class PlayerProxy extends BasePlayerImpl {
    private final IPlay player;
    private IPlay.OnPlayCallBack callback;
    /**
     * Proxy-side state, changed by the posted runnables and by the wrapped player's callbacks;
     * getState reports this, not the player's state.
     */
    private IPlay.PlayState playState = IPlay.PlayState.IDLE;

    public PlayerProxy() {
        this.player = new AudioTrackPlayerImpl();
    }

    @Override
    public void setSpeed(final float speed) {
        MainLooperHandler.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    player.setSpeed(speed);
                }
            }
        });
    }

    @Override
    public void setVoiceId(final int voiceId) {
        super.setVoiceId(voiceId);
        if (player != null) {
            player.setVoiceId(voiceId);
        }
    }

    @Override
    public void setVolume(final float volume) {
        MainLooperHandler.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    player.setVolume(volume);
                }
            }
        });
    }

    @Override
    public synchronized void play(int utteranceId, String playPath, int playMode) {
        startPlay(utteranceId, playPath, 0, playMode);
    }

    @Override
    public void onBufferEnd() {
        if (player != null) {
            player.onBufferEnd();
        }
    }

    @Override
    public int getVoiceLatency() {
        if (player != null) {
            return player.getVoiceLatency();
        }
        return 0;
    }

    @Override
    public float getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getState() {
        return playState.ordinal();
    }

    /**
     * Completion is forwarded only when the state is not STOP and the id matches the latest
     * playId, which drops results from superseded utterances. The state becomes STOP only when
     * the id matches the latest playId.
     */
    @Override
    public synchronized void setCallback(final IPlay.OnPlayCallBack listener) {
        // Each call installs a new wrapper on the player. The wrapper reads the callback field
        // when an event arrives.
        this.callback = listener;
        if (player != null) {
            player.setCallback(
                    new IPlay.OnPlayCallBack() {
                        @Override
                        public void onBuffering() {
                            if (callback != null) {
                                callback.onBuffering();
                            }
                            // BUFFERING is the only state in which onBufferUpdate reaches the
                            // player.
                            playState = IPlay.PlayState.BUFFERING;
                        }

                        @Override
                        public void onComplete(int sessionId, int status) {
                            // Shares the monitor with play, stop and setCallback. Example: if
                            // startPlay(7) was called after utterance 6 began, a completion for 6
                            // is neither forwarded nor changes the state.
                            synchronized (PlayerProxy.this) {
                                if (callback != null
                                        && playState != IPlay.PlayState.STOP && sessionId == playId) {
                                    callback.onComplete(sessionId, status);
                                    Log.debug("MediaPlayerImp", "mPlayer listener = " + listener + " this " + PlayerProxy.this);
                                }
                                if (sessionId == playId) {
                                    playState = IPlay.PlayState.STOP;
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void startPlay(final int utteranceId, final String playPath, final long seek, final int playMode) {
        // playId, playPath and playMode are set before posting, so a completion arriving before
        // the runnable runs is already compared with the new id.
        super.startPlay(utteranceId, playPath, seek, playMode);
        MainLooperHandler.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {

                // -1: 不可播放，直接以状态1回调结束
                if (playMode == -1) {
                    if (callback != null) {
                        callback.onComplete(utteranceId, 1);
                    }
                    return;
                }

                // Set before the player starts. If the player fails, it reports status 2 after a
                // delay, and that completion turns the state to STOP.
                playState = IPlay.PlayState.PLAY;
                player.startPlay(utteranceId, playPath, seek, playMode);
                Log.debug("postPlayData2", "mCurPlayer = " + player + " this " + PlayerProxy.this + " path=" + playPath);
            }
        });
    }

    @Override
    public void init(final Context context) {
        // The base context and the player's are both set on the main thread.
        MainLooperHandler.getInstance().runOnMainThread(new Runnable() {

            @Override
            public void run() {
                PlayerProxy.super.init(context);
                player.init(context);
            }
        });
    }

    @Override
    public void onBufferUpdate(final long buffer, final String playPath, final int playMode) {
        MainLooperHandler.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                switch (playState) {
                    case BUFFERING:
                        if (player != null) {
                            player.onBufferUpdate(buffer, playPath, playMode);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void pause() {
        MainLooperHandler.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Acts only from PLAY, so a pause while BUFFERING or STOP is ignored.
                if (playState == IPlay.PlayState.PLAY) {
                    playState = IPlay.PlayState.PAUSE;
                    if (player != null) {
                        player.pause();
                    }
                }
            }
        });
    }

    @Override
    public void release() {
        MainLooperHandler.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // STOP here means a later resume replays the last utterance.
                playState = IPlay.PlayState.STOP;
                if (player != null) {
                    player.release();
                }
            }
        });
    }

    @Override
    public void resume() {
        MainLooperHandler.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // PAUSE resumes the player. STOP replays playId from the start with the recorded
                // path and mode through play, which posts another runnable. Other states are
                // ignored.
                switch (playState) {
                    case PAUSE:
                        playState = IPlay.PlayState.PLAY;
                        if (player != null) {
                            player.resume();
                        }
                        break;
                    case STOP:
                        play(playId, playPath, playMode);
                        break;
                }
            }
        });
    }

    @Override
    public synchronized void stop() {
        MainLooperHandler.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // player.stop runs only when not already STOP, so repeated stops do nothing.
                if (playState != IPlay.PlayState.STOP) {
                    playState = IPlay.PlayState.STOP;
                    if (player != null) {
                        player.stop();
                    }
                }
            }
        });
    }
}
