package com.velvera.ipmi.sol;

import com.velvera.ipmi.SOLSessionController;

import java.io.ByteArrayOutputStream;

/**
 * Sends typed keys as SOL packets, one unacknowledged packet at a time: the keys gathered in
 * storage leave together once the previous packet is acked (SOLSessionController.update) or
 * given up (Timeout), either of which calls storage.allowGet().
 */
public class SOLPacketSender extends Thread {

  public Storage storage = new Storage();
  SOLSessionController solSessionController;

  public SOLPacketSender(SOLSessionController solSessionController) {
    this.solSessionController = solSessionController;
    setDaemon(true);
  }

  public void run() {
    try {
      while (true) {
        solSessionController.dropKey(storage.get(), this);
      }
    }
    catch (InterruptedException ex) {
    }
  }

  public class Storage {
    ByteArrayOutputStream keys = new ByteArrayOutputStream();
    boolean isGetAllowed = true;

    public synchronized void put(byte key) {
      keys.write(key);
      notifyAll();
    }

    /** Waits for keys and for the release of the previous packet, then hands out all keys. */
    synchronized byte[] get() throws InterruptedException {
      while (!isGetAllowed || keys.size() == 0) {
        wait();
      }
      isGetAllowed = false;
      byte[] data = keys.toByteArray();
      keys.reset();
      return data;
    }

    public synchronized void allowGet() {
      isGetAllowed = true;
      notifyAll();
    }
  }
}
