/*
 * Returns one of four fixed browser strings on each call, drawn by one static Random that every
 * caller shares.
 */
package com.torrabex.search.creator;

import java.util.Random;

/**
 * Picks the User-Agent of a detail crawl at random from a few desktop browsers.
 */
public class AgentCreator {

    private static final String[] AGENTS = new String[]{
            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_7_2) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.65 Safari/537.31",
            "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36",
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:60.0) Gecko/20100101 Firefox/60.0",
            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_4) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/11.1 Safari/605.1.15"
    };

    private static final Random RANDOM = new Random();

    public static String buildAgent() {
        // nextInt(AGENTS.length) yields 0 to length - 1 (0..3 here), so entries can be added to
        // AGENTS without touching this line; an empty array would make nextInt throw.
        return AGENTS[RANDOM.nextInt(AGENTS.length)];
    }
}
