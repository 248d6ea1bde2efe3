/*
 * Shared, synchronized pool of integer ids. Released ids are handed out again last in, first out,
 * and when none are free a counter is bumped. The first acquire returns 12808; if nothing has been
 * released, the next one returns 12809.
 */
package co.brivalix.sdk.stream;

import java.util.Stack;

public class IdPool {

    private static final int INITIAL_ID = 12808;

    private static Stack<Integer> freeIds = new Stack<Integer>();
    private static int nextId;

    static {
        freeIds.push(INITIAL_ID);
        nextId = INITIAL_ID;
    }

    private IdPool() {

    }

    public static int acquire() {

        synchronized (freeIds) {

            if(freeIds.size() == 0) {
                nextId++;
                return nextId;
            } else {
                return freeIds.pop();
            }

        }

    }

    public static void release(int id) {

        synchronized (freeIds) {
            freeIds.push(id);
        }

    }

}
