/*
 * Plays MIDI tracks stored as entries in the bundled "/sm.dat" resource through one shared Player,
 * kept in players[0]. play() records the requested track and loop count, then calls loadTrack()
 * synchronously. loadTrack() scans the resource to that entry, stops and releases the old Player,
 * and creates, realizes and prefetches a new one. A new thread then starts playback and sets
 * playingTrack. players and channelStates exist only after initAudio(). Failures are appended to
 * PokerCanvas.statusText rather than thrown.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer
{    
	protected static Player[] players = null;
	protected static int[] channelStates = null;
	private static int channelCount = 0;
	public static int playingTrack = -1;
	public static int currentTrack = -1;
	
	// the track most recently requested by play()
	static int requestedTrack;
	
	static int loopCount;

	public static void initAudio()
	{
		try
		{       
			channelCount = 1;
                            
			channelStates = new int[channelCount];
			clearChannels();
			players = new Player[1];
		}
		catch (Exception ignore)
		{}
	}

	// loadTrack - synchronously load the track into a Player object
	private static void loadTrack(int id)
	{
		// currentTrack changes only when an entry is found, so an out-of-range id loads nothing
		// and leaves the previous Player in place.
		if (id == currentTrack)
		{
			return;
		}

		DataInputStream in = new DataInputStream(PokerCanvas.canvas.getClass().getResourceAsStream("/sm.dat"));
        
		PokerCanvas.statusText += "1LS!";            

		try
		{
			// sm.dat holds an entry count followed by length-prefixed MIDI entries
			int trackCount = in.readInt();
			byte[] trackData;
			// Each entry is an int length followed by that many bytes, so every entry before the
			// target must be read in full to skip it.
			for (int j = 0; j < trackCount; j++)
			{
				trackData = new byte[in.readInt()];
				in.readFully(trackData);

				ByteArrayInputStream trackStream = new ByteArrayInputStream(trackData);
				if (j == id)
				{                            
					MidiPlayer.stop();

					MidiPlayer.clearChannels();
					currentTrack = id;
					
					// release the previous player
					if (players[0] != null)
					{
						players[0].deallocate();
						players[0].close();
						players[0] = null; 
					}
					
					players[0] = Manager.createPlayer(trackStream, "audio/midi");
					players[0].realize();
					players[0].prefetch();

					// Pushes j past trackCount so the loop ends right after the match and the
					// remaining entries are never read.
					j += trackCount;
				}
				trackStream.close();
                                
			}
		}catch (Exception e)
		{
			
			PokerCanvas.statusText += e.getMessage();
		}
		try
		{
			in.close();
		}
		catch (Exception ignore)
		{}
	}

	// play - load the track, then start it on a new thread
	public static void play(int id, int loop)
	{
		requestedTrack = id;
		
		loopCount = loop;
		
		// just load the track
		loadTrack(requestedTrack);
		
		Thread t = new Thread()
		{
			public final void run()
			{
				try
				{
					// MMAPI rejects setLoopCount on a started Player with IllegalStateException,
					// so the loop count is only set when playback is not already running.
					if (players[0].getState() != Player.STARTED)
					{
						players[0].setLoopCount(loopCount);
					}
				
					players[0].start();            
					
					PokerCanvas.statusText += "PLAYO!";
					playingTrack = requestedTrack;
				}
				catch (Exception e)
				{
					PokerCanvas.statusText += e.getMessage();
				}
			}
		};
		t.start();
	}

	// stop - synchronously stop the track
	public static void stop()
	{
		// A negative playingTrack means nothing has been started since the last stop, so there is
		// no Player to halt.
		if (playingTrack < 0)
		{
			return;
		}

		if (players[0].getState() == Player.STARTED)
		{
			try
			{
				
				try
				{
					
					if (players[0] != null)
					{
						players[0].stop();
					}
				}
				catch (Exception e)
				{
					PokerCanvas.statusText += e.getMessage();
				}
				if (players[0].getState() != Player.STARTED)
				{
					// Resets the stopped Player to play once, so a later start without a new
					// setLoopCount does not repeat the old loop count.
					players[0].setLoopCount(1);
				}
				
				playingTrack = -1;
			}
			catch (Exception e)
			{
			}
		}
	}

	private static void clearChannels()
	{
		for (int i = channelCount; (--i >= 0);)
		{
			channelStates[i] = -1;
		}
	}
}
