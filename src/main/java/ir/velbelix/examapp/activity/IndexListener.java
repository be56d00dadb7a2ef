/*
 * Callback interface that receives one selected position as an int.
 */
package ir.velbelix.examapp.activity;

public interface IndexListener {
    void onPositionSelected(int position);
}
