/*
 * Holds one turn's data string and counter and converts them to UTF-8 JSON bytes and back, so data
 * "move e4" with counter 1 becomes {"data":"move e4","turnCounter":1}.
 */
package com.games.apps.main;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class SkeletonTurn {
    public String data = "";
    public int turnCounter;

    public byte[] persist() {
        JSONObject json = new JSONObject();
        try {
            json.put("data", data);
            json.put("turnCounter", turnCounter);
        } catch (Exception e) {
            Utility.logEC("SkeletonTurn persist: " + e.getLocalizedMessage());
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public static SkeletonTurn unpersist(byte[] byteArray) {
        SkeletonTurn turn = new SkeletonTurn();
        // Null or empty bytes give a fresh turn with an empty string and counter 0.
        if (byteArray == null || byteArray.length == 0) {
            return turn;
        }
        try {
            JSONObject json = new JSONObject(new String(byteArray, StandardCharsets.UTF_8));
            // Missing keys fall back to "" and 0; bytes that are not JSON are logged and the
            // defaults kept.
            turn.data = json.optString("data");
            turn.turnCounter = json.optInt("turnCounter");
        } catch (Exception e) {
            Utility.logEC("SkeletonTurn unpersist: " + e.getLocalizedMessage());
        }
        return turn;
    }
}
