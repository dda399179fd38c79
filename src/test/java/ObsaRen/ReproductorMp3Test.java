/*
 * Drives ReproductorMp3's static start and stop cycle, capturing standard output and answering its
 * file chooser from the test thread. Each start runs empezar on a background thread, polls open
 * windows for the chooser, then cancels or approves on the event thread. A live ReproductorMp3$1
 * thread marks playback, and target/salida.raw receives the audio. Case b leaves playback running
 * for c to stop.
 */
package ObsaRen;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The state is static: the cases run in name order.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReproductorMp3Test {

	private static final File SALIDA = new File("target/salida.raw");
	private static final ByteArrayOutputStream texto = new ByteArrayOutputStream();

	static {
		// Set once before any case runs, with autoflush, so everything ReproductorMp3 prints lands
		// in texto.
		System.setOut(new PrintStream(texto, true));
	}

	/**
	 * Clears after reading, so each call returns only text printed since the previous one.
	 */
	private static String impreso() {
		String s = texto.toString().trim();
		texto.reset();
		return s;
	}

	// Runs empezar on a thread of its own and answers its dialog.
	private static void empezar(Consumer<JFileChooser> respuesta) throws Exception {
		Thread hilo = new Thread(ReproductorMp3::empezar);
		hilo.start();
		JFileChooser chooser = null;
		// Up to 200 polls of 50 ms, about 10 s, for a showing dialog holding a JFileChooser.
		for (int i = 0; i < 200 && chooser == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					for (Component c : ((JDialog) w).getContentPane().getComponents())
						if (c instanceof JFileChooser)
							chooser = (JFileChooser) c;
		}
		// The captured output becomes the failure message when no chooser appeared.
		assertNotNull(texto.toString(), chooser);
		JFileChooser elegido = chooser;
		// Swing components are touched on the event thread, and the call blocks until the answer
		// is given.
		SwingUtilities.invokeAndWait(() -> respuesta.accept(elegido));
		hilo.join(10000);
	}

	/**
	 * Matches by class name because the anonymous playback class has no usable type here.
	 */
	private static boolean reproduciendo() {
		return Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getClass().getName().equals("ObsaRen.ReproductorMp3$1"));
	}

	@Test
	public void a_cancelarAlPrincipioImprimeElError() throws Exception {
		empezar(JFileChooser::cancelSelection);
		assertTrue(impreso().contains("java.io.FileNotFoundException"));
		ReproductorMp3.terminar();
		assertEquals("No hay ningun mp3 activo.", impreso());
	}

	@Test
	public void b_reproducirEnviaElAudio() throws Exception {
		SALIDA.delete();
		empezar(chooser -> {
			chooser.setSelectedFile(new File("src/test/resources/tono.mp3"));
			chooser.approveSelection();
		});
		assertEquals(3, impreso().lines().count());
		assertTrue(reproduciendo());
		ReproductorMp3.empezar();
		assertEquals("Debes parar el mp3 activo antes.", impreso());
		// 2 s of 16-bit mono at 16 kHz, plus the encoder's padding
		Thread.sleep(1500);
		// 2 s × 16000 samples × 2 bytes gives 64000, with a tolerance of 6400 bytes (10%).
		assertEquals(64000, SALIDA.length(), 6400);
	}

	@Test
	public void c_terminarParaElHilo() throws Exception {
		ReproductorMp3.terminar();
		// Up to 100 polls of 50 ms for the playback thread to finish.
		for (int i = 0; i < 100 && reproduciendo(); i++)
			Thread.sleep(50);
		assertFalse(reproduciendo());
		ReproductorMp3.terminar();
		assertEquals("No hay ningun mp3 activo.", impreso());
	}
}
