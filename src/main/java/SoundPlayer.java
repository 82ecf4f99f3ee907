import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays a sound resource through a media player
 */
public class SoundPlayer {
	private Player mediaPlayer;
	private Player mediaHandler;
	private InputStream iStrm;
	private VolumeControl volumeControl; 	
	private ToneControl toneControl;
	private short lVolume = 0;
	private boolean isLooping = false;
	
	public SoundPlayer(String filename, String fileType) 
	{
		if (fileType=="audio/x-tone-seq") 
		{
			System.out.println("SoundObj Error !!");
			return;
		}
			
		// Try loading the corresponding media type
		try 
		{
			// Create a media player
			iStrm = getClass().getResourceAsStream(filename);
			iStrm.mark(0);
			mediaPlayer = Manager.createPlayer(iStrm, fileType);
			// Prefetching acquires the media resources up front, so start has less work to do.
			mediaPlayer.prefetch();
			
			// make sure the tone control is null
			toneControl = null;
			
		} 
		catch (IOException ioError)
		{
			System.out.println("Loading Media files failed ! I/O");
		} 
		catch (MediaException mediaError)
		{
			System.out.println("Loading Media files failed ! mediaError");
		}
	
		// Set up the media handler
		mediaHandler = mediaPlayer;
			
		// get the volume adjustment for the mediaHandler
		if (mediaHandler != null)
			volumeControl = (VolumeControl)(mediaHandler.getControl
					("javax.microedition.media.control.VolumeControl"));
		
	}	

	/**
	 * aLoopCount appears only in the failure message; looping is set through setLooping. The
	 * result is always true, even if start fails.
	 */
	public boolean play(int aLoopCount) 
	{
		try 
		{
			if (mediaHandler != null)
				mediaHandler.start();
		} 
		catch (MediaException mediaError) 
		{
			System.out.println(("Playing media files failed !" + aLoopCount));
		}
		return true;
	}	

	public boolean stopAndClose() 
	{
		// Stop it!
		try 
		{
			if (mediaHandler != null) 
			{
				// Stop from playing
				if (mediaHandler.getState() != Player.CLOSED)
				{
					mediaHandler.stop();	
					mediaHandler.close();
					// The stream is closed after the player that reads from it.
					if (iStrm != null)
						iStrm.close();
				}
			}
			// A player that was never made leaves its stream to be closed here.
			else if (iStrm != null)
				iStrm.close();
		} 
		catch (MediaException mediaError) 
		{
			System.out.println("Stopping media files failed !");
			// Only a media failure returns false; a stream close error still returns true.
			return false;
		} 
		catch (IOException ioError)
		{
			System.out.println("Loading Media files failed !");
		}
		return true;
	}
	
	public void setLooping(boolean looping) 
	{
		// Remember the state
		isLooping = looping;

		// The loop count has no effect on ToneControl 
		if( mediaHandler != null && !mediaHandler.getContentType().equals("audio/x-tone-seq") ) 
		{
			// The loop count cannot be changed on a started player, so it is stopped and rewound
			// first. It is not started again afterwards.
			if(mediaHandler.getState() == Player.STARTED)
			{
				try
				{
					// Stop and reset
					mediaHandler.stop();

					// rewind
					mediaHandler.setMediaTime(0);
				} 
				catch (MediaException mediaError) 
				{
					System.out.println("Stopping media files failed !");
				}
				
				// Play the audio forever or once
				if (isLooping) 
				{
					// -1 means repeat indefinitely.
					mediaHandler.setLoopCount(-1);
				} 
				else
				{
					mediaHandler.setLoopCount(1);
				}
			}
			else 
			{
				// Play the audio forever or once
				if (isLooping) 
				{
					mediaHandler.setLoopCount(-1);
				} 
				else 
				{
					mediaHandler.setLoopCount(1);
				}
			}
		}
	}	
	public boolean setVolume( int aVolume ) 
	{
		// Levels run from 0 to 100 as in VolumeControl; values outside that range are refused
		// rather than clamped.
		if( mediaHandler == null || mediaHandler.getContentType().equals("audio/x-tone-seq") || aVolume < 0 || aVolume > 100 ) 
		{
			return false;
		} 
		else 
		{
			lVolume = (short)aVolume;
			if( volumeControl != null) 
		    {
				volumeControl.setLevel(lVolume);
				return true;
		    }
			else 
			{
				// get the volume adjustment for the mediaHandler
			    volumeControl = (VolumeControl)(mediaHandler.getControl
			    		("javax.microedition.media.control.VolumeControl"));
			    if (volumeControl == null)
			    	return false;
			    volumeControl.setLevel(lVolume);		    
			    return true;
			}
		}		
	}	
}
