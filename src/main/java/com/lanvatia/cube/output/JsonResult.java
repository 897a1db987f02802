package com.lanvatia.cube.output;

/**
 * Evaluation result as the engine returned it; toString gives the JSON text.
 */
public class JsonResult {

    private final String json;

    public JsonResult(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json;
    }
}
