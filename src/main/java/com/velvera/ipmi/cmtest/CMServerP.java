package com.velvera.ipmi.cmtest;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Test server: answers one request line "ip,command[,param]" per TCP connection with the
 * result of the IPMIPeppercon service (1 login, 2 SOL, 3 KVM, 4 system temperature,
 * 5 firmware version, 6 ACPI state, 9 flash firmware [file]).
 * Usage: CMServerP port
 */
public class CMServerP
{
  public interface Service extends CMServer.Service
  {
  }

  public static void main(String[] args) throws IOException
  {
    CMServer.serve(new ServerSocket(Integer.parseInt(args[0])), new IPMIPeppercon());
  }
}
