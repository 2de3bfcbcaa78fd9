package com.qq.reader.plugin.audiobook.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

/**
 * The connection to the audio book player's service (AudioBookService): `service` is set while the
 * service runs or is bound, null otherwise. bind starts the service (so that it may go on playing
 * in the foreground after the screen that bound it is gone) and binds to it.
 */
public class AudioPlayerClient {

    /** What the app asks of the player service (as of a service in another process, hence RemoteException). */
    public interface PlayerService {
        /** Reports the listening time gathered so far. */
        void syncListenTime() throws RemoteException;

        /** Plays the songs (the chapters of one book, in order) from the one at index. */
        void play(List<SongInfo> songs, int index) throws RemoteException;

        void pause() throws RemoteException;

        void resume() throws RemoteException;

        void togglePause() throws RemoteException;

        void seekTo(long positionMs) throws RemoteException;

        void next() throws RemoteException;

        void previous() throws RemoteException;

        void stop() throws RemoteException;

        long getPosition() throws RemoteException;

        long getDuration() throws RemoteException;

        /** 0 playing, 1 paused, 2 released, 6 halted, 3 nothing loaded. */
        int getState() throws RemoteException;

        SongInfo getPlayingSong() throws RemoteException;
    }

    /** Told when the service is bound or lost. */
    public interface OnServiceListener {
        void onServiceConnected(PlayerService service);

        void onServiceDisconnected();
    }

    public static volatile PlayerService service;

    private final Context context;
    private final OnServiceListener listener;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof AudioBookService.LocalBinder) {
                service = ((AudioBookService.LocalBinder) binder).getService();
                if (listener != null) {
                    listener.onServiceConnected(service);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            if (listener != null) {
                listener.onServiceDisconnected();
            }
        }
    };

    public AudioPlayerClient(Context context, OnServiceListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
    }

    /** Starts and binds the service; the listener hears when it is there. */
    public boolean bind() {
        if (bound) {
            if (service != null && listener != null) {
                listener.onServiceConnected(service);
            }
            return true;
        }
        Intent intent = new Intent(context, AudioBookService.class);
        try {
            context.startService(intent);
        } catch (Exception e) {
            // A background start may be refused; the binding below still creates the service.
            e.printStackTrace();
        }
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        return bound;
    }

    /** Unbinds; a service that plays goes on playing in the foreground. */
    public void unbind() {
        if (bound) {
            bound = false;
            try {
                context.unbindService(connection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
