package com.solrinor.activity;

/**
 * 取第 beginIndex 到 finishIndex 条报警 (从 0 数, 含两端): 以这段的长度为页长, 取它起点所在的一页
 */
class AlarmRangeLoadRunnable implements Runnable {

    private final MessageCenterActivity activity;
    private final int begin;
    private final int size;

    AlarmRangeLoadRunnable(MessageCenterActivity activity, String beginIndex, String finishIndex) {
        this.activity = activity;
        this.begin = Integer.parseInt(beginIndex);
        // Both ends count, so beginIndex "20" and finishIndex "29" give size 10, and run asks for
        // page 20 / 10 + 1 = 3.
        this.size = Integer.parseInt(finishIndex) - begin + 1;
    }

    @Override
    public void run() {
        AlarmLoadRunnable.load(activity, begin / size + 1, size);
    }
}
