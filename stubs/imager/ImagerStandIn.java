package imager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stands in for the imager device (the gel and dot-blot imager the app controls over the
 * network), which is not rebuilt here. It keeps the state of each function, answers every
 * command with the new state and, while live view is on, sends pictures it makes itself.
 *
 * <p>Start it alone with {@code java stubs/imager/ImagerStandIn.java [port]} (default 47810, the
 * port in res/values/device.xml), or in-process with {@code new ImagerStandIn(port).start()}.
 *
 * <p>Wire format: TCP, ASCII lines ending in '\n'. Several connections may be open; they share
 * one device state.
 * <ul>
 * <li>App to device: {@code 0:<function>:<value>}. Functions: 0 report the whole state (value
 * ignored), 1 autofocus, 2 pump, 3 visible light, 4 live view, 5 night vision, 6 exposure time in
 * seconds (0.01-30), 7 excitation light in percent (1-100), 8 aiming laser, 9 back light, 10
 * optical mist, 11 automatic exposure, 12 print mode (0 TRE, 1 TG), 13 option 5, 14 option 6.
 * Switches take 1 (on) or 0 (off). Automatic exposure is on at the start; while it is on, every
 * command but 6 sets the exposure from the lights; command 6 sets it outright.</li>
 * <li>Device to app, on connecting and for function 0: {@code model:<n>}, then one
 * {@code <function>:<value>} line per function; for any other command: the line of that
 * function, and {@code 6:<seconds>} as well when automatic exposure changed the exposure. Every
 * answer ends with the line {@code end}.</li>
 * <li>Live view, while function 4 is 1: about five times a second {@code frame:<length>}, then
 * exactly length bytes of a JPEG picture, whose brightness follows the exposure and the lights;
 * the aiming laser shows as a red dot.</li>
 * </ul>
 */
public class ImagerStandIn {
	/** the model number the device reports; models above 2 have the aiming laser */
	static final int MODEL = 3;
	static final int FRAME_MS = 200;

	private final int port;
	private final Map<Integer, String> state = new TreeMap<Integer, String>();
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	private ServerSocket server;

	public ImagerStandIn(int port) {
		this.port = port;
		for (int f = 1; f <= 14; f++) {
			state.put(f, "0");
		}
		state.put(7, "100");
		state.put(11, "1");
		state.put(6, seconds((float) (1 / (0.1 + light()))));
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 47810;
		new ImagerStandIn(port).start();
		System.out.println("imager stand-in listening on port " + port);
	}

	/** Listens on the port; each connection is served on a thread of its own. */
	public void start() throws IOException {
		server = new ServerSocket(port);
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					clients.add(s);
					new Thread(() -> serve(s), "imager-client").start();
				}
			} catch (IOException e) {
				// closed by stop()
			}
		}, "imager-accept");
		t.start();
	}

	/** Stops listening and ends every connection. */
	public void stop() throws IOException {
		server.close();
		for (Socket s : clients) {
			s.close();
		}
	}

	/** the value of one function, as the device would report it */
	public synchronized String state(int function) {
		return state.get(function);
	}

	private void serve(Socket s) {
		try {
			OutputStream out = s.getOutputStream();
			Thread frames = new Thread(() -> sendFrames(s, out), "imager-frames");
			frames.setDaemon(true);
			frames.start();
			write(out, report());
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
			String line;
			while ((line = in.readLine()) != null) {
				String[] p = line.split(":", 3);
				if (p.length == 3 && p[0].equals("0")) {
					write(out, apply(Integer.parseInt(p[1].trim()), p[2].trim()));
				}
			}
		} catch (IOException | NumberFormatException e) {
			// connection ended
		} finally {
			clients.remove(s);
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private static void write(OutputStream out, String text) throws IOException {
		synchronized (out) {
			out.write(text.getBytes(StandardCharsets.US_ASCII));
			out.flush();
		}
	}

	/** the whole state, as sent on connecting and for function 0 */
	private synchronized String report() {
		StringBuilder b = new StringBuilder("model:" + MODEL + "\n");
		for (Map.Entry<Integer, String> e : state.entrySet()) {
			b.append(e.getKey()).append(':').append(e.getValue()).append('\n');
		}
		return b.append("end\n").toString();
	}

	/** Carries out one command and returns the answer: the new state of what it changed. */
	private synchronized String apply(int function, String value) {
		if (function == 0) {
			return report();
		}
		String old = state.get(6);
		if (function == 6) {
			try {
				state.put(6, seconds(Float.parseFloat(value)));
			} catch (NumberFormatException e) {
				// not a number: the exposure stays
			}
		} else if (function == 7) {
			state.put(7, Integer.toString(Math.max(1, Math.min(100, Integer.parseInt(value)))));
		} else {
			state.put(function, value.equals("1") ? "1" : "0");
		}
		if (on(11) && function != 6) {
			state.put(6, seconds((float) (1 / (0.1 + light()))));
		}
		String answer = function + ":" + state.get(function) + "\n";
		if (function != 6 && !state.get(6).equals(old)) {
			answer += "6:" + state.get(6) + "\n";
		}
		return answer + "end\n";
	}

	private boolean on(int function) {
		return "1".equals(state.get(function));
	}

	private static String seconds(float f) {
		return String.format(Locale.ROOT, "%.2f", Math.max(0.01f, Math.min(30f, f)));
	}

	/** light on the sample, in arbitrary units */
	private double light() {
		return (on(3) ? 2 : 0) + (on(9) ? 1 : 0) + (on(5) ? 0.5 : 0) + Integer.parseInt(state.get(7)) / 100.0;
	}

	private void sendFrames(Socket s, OutputStream out) {
		try {
			while (!s.isClosed()) {
				byte[] jpeg = null;
				synchronized (this) {
					if (on(4)) {
						jpeg = frame();
					}
				}
				if (jpeg != null) {
					synchronized (out) {
						out.write(("frame:" + jpeg.length + "\n").getBytes(StandardCharsets.US_ASCII));
						out.write(jpeg);
						out.flush();
					}
				}
				Thread.sleep(FRAME_MS);
			}
		} catch (IOException | InterruptedException e) {
			// connection ended
		}
	}

	/** a plain grey picture, brightness = exposure times light; the laser is a red dot */
	private byte[] frame() throws IOException {
		int level = (int) Math.min(255, Math.round(255 * Float.parseFloat(state.get(6)) * (0.1 + light()) / 2));
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(level, level, level));
		g.fillRect(0, 0, 160, 120);
		if (on(8)) {
			g.setColor(Color.RED);
			g.fillOval(76, 56, 8, 8);
		}
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", bytes);
		return bytes.toByteArray();
	}
}
