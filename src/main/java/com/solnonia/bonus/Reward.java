/*
 * Orders rewards so type 4 comes first, then 5, then 6, with every other type after them and equal
 * to each other. Each type is tested in turn and the first test where exactly one side matches
 * decides, so 6 against 9 gives -1, 5 against 4 gives 1 and 7 against 9 gives 0.
 */
package com.solnonia.bonus;

final class Reward
    implements Comparable {

    byte type;
    long amount;

    // 类型4、5、6依次排在其他类型前面
    @Override
    public final int compareTo(Object o) {
        Reward r = (Reward) o;
        boolean mine = type == 4;
        boolean theirs = r.type == 4;
        if (mine && !theirs) {
            return -1;

        } else if (!mine && theirs) {
            return 1;

        }

        mine = type == 5;
        theirs = r.type == 5;
        if (mine && !theirs) {
            return -1;

        } else if (!mine && theirs) {
            return 1;

        }

        mine = type == 6;
        theirs = r.type == 6;
        if (mine && !theirs) {
            return -1;

        } else if (!mine && theirs) {
            return 1;

        } else {
            return 0;
        }
    }
}
