/*
 * Plays an MP3 chosen through a Swing file dialog on a background thread, keeping all state static
 * so only one playback runs at a time. empezar opens the chooser at the last used location, builds
 * a JLayer Player on the file and starts a thread that plays it; terminar closes the player and
 * stops that thread. The activo flag gates both calls.
 */
package ObsaRen;

import java.awt.HeadlessException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.player.Player;

public class ReproductorMp3 {

	private static Player pl;
	private static Thread thread;
	private static boolean activo = false;
	private static File ruta;

	public static void empezar() {

		if (!activo) {
			try {
				System.out.println("Centro Ejemplo. Avenida Principal 1. Villa Ejemplo");
				System.out.println("www.centro-ejemplo.example");
				System.out.println("Pedro Ejemplo Ruiz");

				if (ruta == null)
					ruta = new File(".");
				FileNameExtensionFilter filtro = new FileNameExtensionFilter("Archivos Mp3", "mp3");
				JFileChooser fileChooserCargar = new JFileChooser();
				fileChooserCargar.setFileFilter(filtro);
				fileChooserCargar.setCurrentDirectory(ruta);
				fileChooserCargar.setDialogTitle("Abrir");
				// On cancel, ruta keeps its previous value, so the last chosen file is opened
				// again.
				if (fileChooserCargar.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
					ruta = fileChooserCargar.getSelectedFile();

				pl = new Player(new FileInputStream(ruta.getAbsolutePath()));

				thread = new Thread() {
					public void run() {
						try {
							do {

								// play blocks until the stream ends or the player is closed.
								if (!pl.isComplete())
									pl.play();

							} while (true);

						} catch (JavaLayerException e) {
							System.out.println(e);
							pl.close();
							// Clearing the flag here lets empezar start a new file after a
							// decoding error.
							activo = false;
						}
					}
				};

				thread.start();
				activo = true;

			} catch (HeadlessException | FileNotFoundException | JavaLayerException e) {
				System.out.println(e);
			}
		} else
			System.out.println("Debes parar el mp3 activo antes.");
	}

	/**
	 * Needed because terminar calls the deprecated Thread.stop.
	 */
	@SuppressWarnings("deprecation")
	public static void terminar() {

		if (activo) {
			if (pl != null)
				pl.close();
			if (thread != null)
				if (thread.isAlive()) {
					thread.stop();
				}
			activo = false;

		} else
			System.out.println("No hay ningun mp3 activo.");
	}
}
