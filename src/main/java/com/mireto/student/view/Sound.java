/*
 * Wraps one Android MediaPlayer so audio can be loaded from a path, descriptor, URL, byte array,
 * stream, decoder or raw resource, then started, paused, resumed, sought and stopped. Byte,
 * stream, decoder and resource sources all end in setDataSource(byte[], long, long), which writes
 * the bytes to a temp file and hands the player its descriptor; a file path goes straight to the
 * descriptor overload. Each source overload resets the player first, and start or seekto then
 * prepare it synchronously. The paused flag mirrors the player and is cleared by reset, start and
 * stop; after release every player operation is skipped.
 */
package com.mireto.student.view;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Sound {
		
	final String TAG = "---Sound---";

	/**
	 * 1024 * 1024 * 32 = 33,554,432 bytes, the largest buffer the stream overloads will allocate.
	 */
	private static final int BUFF_LIMIT = 1024 * 1024 * 32;
	private MediaPlayer player = null;

	private Object tag;
	/**
	 * Holds the offset passed to start(int), in milliseconds as MediaPlayer.seekTo expects.
	 */
	private int mSeekToTime = 0;
	private OnErrorListener mOnErrorListener = null;
	private OnCompletionListener mOnCompletionListener = null;
	/**
	 * True only after pause() stopped a playing player; resume, seekto and stop read it to tell a
	 * paused player from a stopped one.
	 */
	private boolean mpIsPaused = false;

	public Sound(){
		player = new MediaPlayer();
		// Completion is forwarded with the wrapper, not the raw MediaPlayer.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if(mOnCompletionListener != null){
					mOnCompletionListener.onComplete(Sound.this);
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (mOnErrorListener != null) {
					Log.e(TAG, "OnErrorListener");
					mOnErrorListener.onError(Sound.this, what, extra);
				}
				// Returning false tells MediaPlayer the error was not handled, so it also fires
				// the completion callback; the listener's own boolean result is ignored.
				return false;
			}
		});
		// Every finished seek starts playback, including the seek issued by start(int) and seekto.
		player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				player.start();
			}
		});
	}

	public void setOnErrorListener(OnErrorListener listener){
		mOnErrorListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener){
		mOnCompletionListener = listener;
	}

	public void release(){
		if(player!=null){
			// reset before release also clears the paused flag; nulling the field makes later
			// calls no-ops.
			reset();
			player.release();
			player = null;
		}
	}

	public void setSpeed(int speed) {
	}

	public void setDataSource(FileDescriptor fd) throws IOException{
		if(player!=null){
			// MediaPlayer accepts a new source only in the idle state, which reset restores.
			reset();
			player.setDataSource(fd);
		}
	}

	@SuppressWarnings("resource")
	public void setDataSource(String filePath) throws FileNotFoundException, IOException{
		FileInputStream fis = new FileInputStream(filePath);
		try {
			setDataSource(fis.getFD());
		} finally {
			fis.close();
		}
	}
	
	public void setUrlSource(String url){
	    if(player==null){
	        return;
	    }
	    try{
	        reset();
	        // Unlike the descriptor overload, an IOException here is only printed, so the caller
	        // gets no failure signal.
	        player.setDataSource(url);
	    }catch (IOException e){
	        e.printStackTrace();
	    }
	}
	
	/**
	 * The bytes go to a temp file because the player is fed through a file descriptor. The file is
	 * deleted once the player has been handed the descriptor.
	 */
	public void setDataSource(byte[] buffer){
		if(player!=null){
			reset();
			// The whole array is used, e.g. a 2048-byte buffer becomes offset 0, length 2048.
			setDataSource(buffer, 0, buffer.length);
		}
	}

	public void setDataSource(InputStream is) throws IOException{		
		// The length comes from available(), so only as many bytes as the stream reports at this
		// moment are read.
		int length  = is.available();
        // Over 32 MiB fails with IllegalArgumentException rather than IOException.
        if (length > BUFF_LIMIT) {
            throw new IllegalArgumentException("data too long" + length);
        }
        byte [] buff = new byte[length];
        readFully(is, buff);
        setDataSource(buff);
	}

	public void setDataSource(Context context, int resid) throws Resources.NotFoundException, IOException{
		InputStream is = context.getResources().openRawResource(resid);
		try {
			setDataSource(is);
		} finally {
			// The resource stream can be closed here because its bytes were already copied to the
			// temp file.
			is.close();
		}
	}

	public int getDur(){
		if(player != null) {
		    return player.getDuration();
		}
		// A released player reports a duration of 0.
		return 0;
	}

	/**
	 * 重放
	 */
	public void resume(){
		if(player!=null){
			// Without a prior pause() this does nothing, so it never starts a player that was only
			// prepared.
			if(mpIsPaused){
				player.start();
				mpIsPaused = false;
			}
		}
	}

	/**
	 * prepare() runs only when the player is neither playing nor paused, and blocks until ready.
	 * The seek's completion then starts playback through the seek listener.
	 */
	public void seekto(int seek){
		if(player!=null){
			try {
				// A playing or paused player is already prepared; calling prepare on it again
				// would be rejected.
				if(!mpIsPaused && !player.isPlaying()){
					player.prepare();
				}
				player.seekTo(seek);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void start(){
		start(0);
	}

	/**
	 * prepare runs on every call, so a source must be set or the player stopped beforehand; any
	 * failure is caught and only printed.
	 */
	public void start(int seekto){
		if(player!=null){
			try {
				mSeekToTime = seekto;
				player.prepare();
				// For example start(5000) seeks 5 s in; the seek listener also calls start when
				// the seek finishes.
				if(mSeekToTime > 0){
					player.seekTo(mSeekToTime);
				}
				player.start();
				mpIsPaused = false;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	public void stop(){
		if(player!=null){
			// A player that was prepared but never started is left untouched.
			if(mpIsPaused || player.isPlaying()){
				player.stop();
				mpIsPaused = false;
			}	
		}
	}

	public boolean isPlaying(){
		return player!= null && player.isPlaying();
	}

	public void pause(){
		if(player!=null){
			if(player.isPlaying()){
				player.pause();
				mpIsPaused = true;
			}
		}
	}

	/**
	 * The decoded bytes go through the byte[] overload and so into a temp file.
	 */
	public void setDataSource(BufferDecoder decoder){
		setDataSource(decoder.decode());
	}

	/**
	 * offset and length are cast to int; offset 10 with length 100 writes bytes 10 through 109.
	 */
	public void setDataSource(byte[] buffer,long offset,long length){
		if(player!=null){
			FileInputStream fis = null;
			FileOutputStream fos = null;
			File tempMP3 = null;
			try {
				// The suffix has no dot, so names end in "mp3" directly; the file goes to the
				// default temp directory.
				tempMP3 = File.createTempFile("tempMp3", "mp3");

				fos = new FileOutputStream(tempMP3);
				fos.write(buffer,(int)offset,(int)length);
				// Closing the writer before reopening ensures every byte is on disk when the
				// player reads it.
				fos.close();

				fis = new FileInputStream(tempMP3);
				reset();
				player.setDataSource(fis.getFD());
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// closeQuietly tolerates the already-closed writer; after an IOException the
				// player stays reset with no source.
				closeQuietly(fos);
				closeQuietly(fis);
				if (tempMP3 != null) {
					tempMP3.delete();
				}
			}
		}
	}

	/**
	 * offset is measured from the descriptor's current position.
	 */
	public void setDataSource(FileDescriptor fd,int offset,int length)throws IOException{
		FileInputStream fis = new FileInputStream(fd);
		try {
			setDataSource(fis,offset,length);
		} finally {
			fis.close();
		}
	}
	
	public void setDataSource(InputStream is,int offset,int length) throws IOException{          
	    if (length > BUFF_LIMIT) {
			throw new IllegalArgumentException("data too long:" + length);
		}
	    byte [] buff = new byte[length];
		is.skip(offset);
		// If the stream ends early the unread tail of buff stays zero and is still passed on.
		int acture = readFully(is, buff);
		Log.e(TAG, "bytes read: "+acture);
		setDataSource(buff);
	}
	
	public void setTag(Object tag){
		this.tag = tag;
	}
	public Object getTag(){
		return tag;
	}

	/**
	 * Returns the player to idle and drops the paused flag so it cannot outlive the old source.
	 */
	private void reset(){
		if(player!=null){
			player.reset();
			mpIsPaused = false;	
		}
	}

	public boolean isPasused(){
		return mpIsPaused;
	}

	private static void closeQuietly(Closeable c){
		if(c != null){
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads until buff is full or the stream ends, and returns the number of bytes read.
	 */
	private static int readFully(InputStream is, byte[] buff) throws IOException {
		// A 4096-byte buffer filled by reads of 1500 and 2596 loops twice and returns 4096; an
		// early end returns fewer.
		int off = 0;
		while (off < buff.length) {
			int n = is.read(buff, off, buff.length - off);
			if (n < 0) {
				break;
			}
			off += n;
		}
		return off;
	}

	/**
	 * Supplies the bytes for setDataSource(BufferDecoder) on demand.
	 */
	public interface BufferDecoder{
		byte[] decode();
	}

	public interface OnErrorListener{
		boolean onError(Sound mp, int what, int extra);
	}

	public interface OnCompletionListener{
		void onComplete(Sound mp);
	}

	/**
	 * Requests full focus for the music stream without a focus-change listener.
	 */
	private void requestAudioFocus(Context cx){
		AudioManager am = (AudioManager) cx.getSystemService(Context.AUDIO_SERVICE);
		if(am!=null){
			am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		}
	}

	private void abandonAudioFocus(Context cx){
		AudioManager am = (AudioManager) cx.getSystemService(Context.AUDIO_SERVICE);
		if(am!=null){
			am.abandonAudioFocus(null);
		}
	}

}
