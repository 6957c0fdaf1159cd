// Zastępca programu PC (stand-in): program PC jest poza tym projektem. Słucha na porcie 11000,
// przyjmuje każde połączenie od CV_CALL i wypisuje każdą wiadomość do jej <EOF>, jedną w linii.
// Start: java stubs/ProgramPC.java
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class ProgramPC {
	public static void main(String[] args) throws Exception {
		try (ServerSocket serwer = new ServerSocket(11000)) {
			System.out.println("Program PC słucha na porcie 11000");
			while (true) {
				Socket s = serwer.accept();
				new Thread(() -> czytaj(s)).start();
			}
		}
	}

	private static void czytaj(Socket s) {
		try (Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)) {
			StringBuilder wiadomosc = new StringBuilder();
			for (int z; (z = in.read()) != -1; ) {
				wiadomosc.append((char) z);
				if (wiadomosc.toString().endsWith("<EOF>")) {
					System.out.println(wiadomosc.substring(0, wiadomosc.length() - 5).trim());
					wiadomosc.setLength(0);
				}
			}
		} catch (Exception e) {
			System.out.println("Połączenie przerwane: " + e.getMessage());
		}
	}
}
