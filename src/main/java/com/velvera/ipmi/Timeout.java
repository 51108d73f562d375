/*
 * Watches one tracked SOL message on its own thread, which SOLSessionController.dropKey starts. It
 * reads the controller's pending-message map and network interface directly. It resends the
 * message while it stays pending and finally removes it and releases the sender.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.sol.SOLPacketSender;

class Timeout extends Thread {

    SOLSessionController solSessionController;
    SOLPacketSender solPacketSender;
    byte seq = 0;
    public Timeout(SOLSessionController solSessionController,SOLPacketSender solPacketSender, byte seq) {
        this.solSessionController = solSessionController;
        this.solPacketSender = solPacketSender;
        this.seq = seq;
    }

    /**
     * With solTimeout at 500: the check at 500 ms resends, the check at 1000 ms resends again, and
     * at 1500 ms the entry is removed and allowGet is called. An acknowledgement that removes the
     * entry in between ends the loop without calling allowGet here, and an interrupt only shortens
     * a wait.
     */
    public void run() {
        int count = 0;
        Byte bSeq =  new Byte(seq);
        try {
            Thread.sleep(SOLSessionController.solTimeout);
        }
        catch (InterruptedException ex) {
        }
        // resend the unacknowledged message twice, then drop it and release the sender
        while (solSessionController.solSeqToSolMessage.containsKey(bSeq)) {
            // count is compared before it increments, so the values 0 and 1 resend and 2 gives up.
            if (count++ != 2) {
                SOLMessage solMessage = (SOLMessage)  solSessionController.solSeqToSolMessage.get(bSeq);
                // The null check covers an entry removed by update between the containsKey and get
                // calls.
                if (solMessage != null) {
                     solSessionController.ipmiNetworkInterface.drop(solMessage);
                }
            }
            else {
                solSessionController.solSeqToSolMessage.remove(bSeq);
                solPacketSender.storage.allowGet();
                break;
            }
            try {
                Thread.sleep(SOLSessionController.solTimeout);
            }
            catch (InterruptedException ex1) {
            }
        }
    }
}
