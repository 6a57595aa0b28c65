package central;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the dispatch central (a server that commands many units, not rebuilt here).
 * It listens on 127.0.0.1, accepts any number of connections, collects every frame that a
 * connection sends (frames end in '}', with no line end) and writes each line it is given, with a
 * line end, to every open connection. It answers nothing by itself.
 *
 * Run by hand: java stubs/central/Central.java PORT — prints the frames, sends each typed line.
 */
public class Central
{
	private final ServerSocket servidor;
	private final List<Socket> conexiones = new CopyOnWriteArrayList<Socket>();
	/** Frames received, each as "N {frame}" with N the connection number. */
	public final BlockingQueue<String> tramas = new LinkedBlockingQueue<String>();

	public Central(int puerto) throws IOException
	{
		servidor = new ServerSocket(puerto, 50, InetAddress.getLoopbackAddress());
		Thread aceptar = new Thread(this::aceptar, "central");
		aceptar.setDaemon(true);
		aceptar.start();
	}

	public int getPuerto()
	{
		return servidor.getLocalPort();
	}

	private void aceptar()
	{
		int numero = 0;
		while(!servidor.isClosed())
		{
			try
			{
				Socket s = servidor.accept();
				conexiones.add(s);
				final int n = ++numero;
				Thread leer = new Thread(() -> leer(s, n), "central-" + n);
				leer.setDaemon(true);
				leer.start();
			}
			catch(IOException e)
			{
				return;
			}
		}
	}

	private void leer(Socket s, int n)
	{
		StringBuilder trama = new StringBuilder();
		try(Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1))
		{
			int c;
			while((c = in.read()) != -1)
			{
				trama.append((char) c);
				if(c == '}')
				{
					tramas.add(n + " " + trama.toString().trim());
					trama.setLength(0);
				}
			}
		}
		catch(IOException e)
		{
		}
		conexiones.remove(s);
	}

	/** Writes the line, with a line end, to every open connection. */
	public void envia(String linea)
	{
		byte[] datos = (linea + "\n").getBytes(StandardCharsets.ISO_8859_1);
		for(Socket s : conexiones)
		{
			try
			{
				OutputStream out = s.getOutputStream();
				out.write(datos);
				out.flush();
			}
			catch(IOException e)
			{
				conexiones.remove(s);
			}
		}
	}

	/** The next frame whose text starts with the prefix (the frames before it are dropped), or null. */
	public String espera(String prefijo, long ms) throws InterruptedException
	{
		long fin = System.currentTimeMillis() + ms;
		String t;
		while((t = tramas.poll(Math.max(1, fin - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null)
		{
			String trama = t.substring(t.indexOf(' ') + 1);
			if(trama.startsWith(prefijo))
				return trama;
		}
		return null;
	}

	public void cerrar() throws IOException
	{
		servidor.close();
		for(Socket s : conexiones)
			s.close();
	}

	public static void main(String[] args) throws Exception
	{
		Central central = new Central(Integer.parseInt(args[0]));
		System.out.println("Central en 127.0.0.1:" + central.getPuerto() + ": escriba una linea para enviarla a las unidades");
		Thread imprimir = new Thread(() -> {
			try
			{
				while(true)
					System.out.println("<- [" + central.tramas.take().replaceFirst(" ", "] "));
			}
			catch(InterruptedException e)
			{
			}
		});
		imprimir.setDaemon(true);
		imprimir.start();
		BufferedReader teclado = new BufferedReader(new InputStreamReader(System.in));
		String linea;
		while((linea = teclado.readLine()) != null)
			central.envia(linea);
		central.cerrar();
	}
}
