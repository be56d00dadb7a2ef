/*
 * Callback interface that receives one selected position as an int, with the same signature as
 * IndexListener.
 */
package ir.velbelix.examapp.activity;

public interface PositionListener {
    void onPositionSelected(int position);
}
