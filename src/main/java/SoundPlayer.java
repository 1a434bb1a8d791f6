/*
 * Plays three short tones through one shared Sound. The first construction creates it and reads
 * each resource into its own static buffer; later constructions skip that. Each play method stops
 * the current tone, loads its buffer and plays once, so tones cut each other off. stopAll does
 * nothing before the first construction.
 */
import com.nokia.mid.sound.Sound;

class SoundPlayer {

	private static Sound sound;
	/**
	 * Each file is read with one read call of at most 50 bytes, so longer files are cut short.
	 */
	private static final int soundSize = 50;
	private static byte[] fireBuf = new byte[soundSize];
	private static byte[] expBuf = new byte[soundSize];
	private static byte[] finishBuf = new byte[soundSize];
	
	SoundPlayer() {
		if(sound == null) {
			sound = new Sound(0, 1L);
			// One failure skips the files after it.
			try{
				java.io.InputStream in = getClass().getResourceAsStream("/fire.rng");
				in.read(fireBuf, 0, soundSize);
				in.close();
				in = getClass().getResourceAsStream("/exp.rng");
				in.read(expBuf, 0, soundSize);
				in.close();
				in = getClass().getResourceAsStream("/over.rng");
				in.read(finishBuf, 0, soundSize);
				in.close();
			}catch(Exception e){
				System.out.println("EXEC IN toneplayer."+e);
			}
		}
	}
	
	public void playFire() {
		try{
			sound.stop();
			sound.init(fireBuf, 1);
			sound.play(1);
		} catch(Exception e) {
			System.out.println("exc in playFireSound:"+e);
		}
	}
	
	public void playExp() {
		try{
			sound.stop();
			sound.init(expBuf, 1);
			sound.play(1);
		} catch(Exception e) {
			System.out.println("exc in playExpSound:"+e);
		}
	}
	
	public void playOver() {
		try{
			sound.stop();
			sound.init(finishBuf, 1);
			sound.play(1);
		} catch(Exception e) {
			System.out.println("exc in playFireSound:"+e);
		}
	}
	
	public static void stopAll() {
		if(sound != null)
			sound.stop();
	}
}
