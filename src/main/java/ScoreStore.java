import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The `ScoreStore` class manages saving and loading game scores using the Record Management System (RMS).
 */
public class ScoreStore {

    // RecordStore object for handling record storage
    private RecordStore store;

    // Array to hold score data (5 entries)
    private int[] scores = new int[5];

    /**
     * Loads the scores from the record store.
     * If the record store doesn't exist, it creates a new one and initializes with default scores (0).
     * Returns the score array.
     */
    public int[] loadScores() {
        // Five ints stored as record 1 of "RaceScore"; a missing store or record falls through to
        // defaults.
        try {
            // Try to open an existing RecordStore
            store = RecordStore.openRecordStore("RaceScore", false);
            // Retrieve and deserialize the scores from the record store
            deserialize(store.getRecord(1), 5);
        } catch (Exception e) {
            try {
                // Closes the store if it was opened above, since each open needs its own close
                closeStore();
                // If RecordStore doesn't exist, create a new one and initialize with 0 scores
                store = RecordStore.openRecordStore("RaceScore", true);
                resetScores(); // Reset all scores to 0
                // A freshly created store gives its first record id 1, which getRecord(1) and
                // setRecord(1) expect; each call serializes 5 ints into 20 bytes.
                store.addRecord(serialize(scores, 5), 0, serialize(scores, 5).length); // Store the default scores
            } catch (Exception ex) {
            }
        }
        // Runs even when opening failed; closeStore swallows the exception.
        closeStore(); // Ensure the record store is closed
        return scores; // Return the loaded or default scores
    }

    /**
     * Saves a score at the given index.
     * If the store doesn't exist, it creates a new one and initializes with
     * default scores.
     */
    public void saveScore(int score, int stage) {
        // stage must be 0–4; otherwise the stored record is left unchanged, the in-memory scores
        // are reset to 0 and a stack trace is printed.
        try {
            // Try to open an existing RecordStore
            store = RecordStore.openRecordStore("RaceScore", false);
            // Retrieve the current scores from the store
            deserialize(store.getRecord(1), 5);
            // Update the score for the given stage
            scores[stage] = score;
            // Serialize updated scores and store them in the same record (index 1)
            store.setRecord(1, serialize(scores, 5), 0, serialize(scores, 5).length);
        } catch (Exception e) {
            // Other stages start at 0 in a newly created record.
            try {
                // Closes the store if it was opened above, since each open needs its own close
                closeStore();
                // If not found, create a new RecordStore and initialize with 0 scores
                store = RecordStore.openRecordStore("RaceScore", true);
                resetScores(); // Reset all scores to 0
                scores[stage] = score; // Update the score for the given stage
                store.addRecord(serialize(scores, 5), 0, serialize(scores, 5).length); // Store the score
            } catch (Exception ex) {
                ex.printStackTrace(); // Print error if something goes wrong
            }
        }
        closeStore(); // Close the record store after saving
    }

    /**
     * Serializes the array of scores into a byte array.
     * This byte array will be stored as a record in RMS.
     */
    public byte[] serialize(int[] scores, int length) {
        // Stays null if writing fails.
        byte[] ret = null;
        try {
            // Output stream to hold the byte array
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Data output stream to write data in a format suitable for serialization
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

            // Loop through the scores array and write each score to the DataOutputStream
            for (byte i = 0; i < length; i++) {
                // Each int is written as 4 big-endian bytes.
                dataOutputStream.writeInt(scores[i]);
            }

            // Get the resulting byte array
            ret = byteArrayOutputStream.toByteArray();
            dataOutputStream.close(); // Close the DataOutputStream
            byteArrayOutputStream.close(); // Close the ByteArrayOutputStream
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Deserializes a byte array into an array of integer scores.
     * This is the opposite of the `serialize` method, converting byte data back to integer form
     * to load the scores from the RecordStore.
     */
    public void deserialize(byte[] recordData, int count) {
        // Data shorter than count*4 bytes stops at the first missing int; the remaining scores
        // keep their previous values.
        try {
            // Create a ByteArrayInputStream with the byte record data
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recordData);
            // Create a DataInputStream to read the data from the input stream
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

            // Read the scores from the byte array
            for (byte i = 0; i < count; i++) {
                scores[i] = dataInputStream.readInt(); // Read each int from the byte array
            }
            dataInputStream.close(); // Close the DataInputStream
            byteArrayInputStream.close(); // Close the ByteArrayInputStream
        } catch (Exception e) {
        }
    }

    /**
     * Resets all scores in the scores array to 0.
     */
    public void resetScores() {
        for (byte i = 0; i < 5; i++) {
            scores[i] = 0; // Set each score to 0
        }
    }

    /**
     * Closes the currently opened RecordStore.
     */
    public void closeStore() {
        try {
            store.closeRecordStore(); // Close the RecordStore
        } catch (Exception e) {
        }
    }
 
}
