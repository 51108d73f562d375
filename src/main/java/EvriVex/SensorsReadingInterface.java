/*
 * Status callback whose implementers receive updateStatus with FINISH (0) or LOADING (1).
 */
package EvriVex;

public interface SensorsReadingInterface {
    int FINISH = 0;
    int LOADING = 1;
    void updateStatus(int status);
}
