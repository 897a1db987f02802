package com.lanvatia.cube.output;

import java.io.File;

/**
 * The audio file of one recording (16 kHz, 16 bit, mono WAV).
 */
public class RecordFile {

    private final File recordFile;

    public RecordFile(File recordFile) {
        this.recordFile = recordFile;
    }

    public File getRecordFile() {
        return recordFile;
    }
}
