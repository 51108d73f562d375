package com.velvera.ipmi.cmtest;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Test server: answers one request line "ip,command" per TCP connection with the
 * result of the IPMI service (1 login test, 2 SOL test).
 * Usage: CMServer port
 */
public class CMServer
{
  public interface Service
  {
    void serve(java.io.InputStream in, java.io.OutputStream out) throws java.io.IOException;
  }

  public static void main(String[] args) throws IOException
  {
    serve(new ServerSocket(Integer.parseInt(args[0])), new IPMI());
  }

  // One thread per connection; the socket is closed whatever the service throws.
  static void serve(ServerSocket server, final Service service) throws IOException
  {
    while (true)
    {
      final Socket socket = server.accept();
      new Thread()
      {
        public void run()
        {
          try
          {
            service.serve(socket.getInputStream(), socket.getOutputStream());
          }
          catch (Exception ex)
          {
            System.out.println("\n" + ex);
          }
          finally
          {
            try
            {
              socket.close();
            }
            catch (IOException ex)
            {
            }
          }
        }
      }.start();
    }
  }
}
