package app.subtitle;

import java.util.List;

import t6.b_2;
import t6.i_2;

/**
 * 静态字幕实现。
 *
 * 作用：将一段固定的字幕内容（单个 Cue 列表）包装为 i_2，
 * 在任意时间点都返回同一段内容。
 */
public final class StaticSubtitle implements i_2 {

    /** 固定的字幕单元列表（所有时间点共用）。 */
    public final List<b_2> cues;

    /**
     * @param cues 固定的字幕单元列表。
     */
    public StaticSubtitle(List<b_2> cues) {
        // Stored without copying; caller changes to the list show in every c() result.
        this.cues = cues;
    }

    @Override
    public List<b_2> c(long timeUs) {
        // 忽略 timeUs，总是返回同一段内容。
        return cues;
    }

    @Override
    public int d() {
        // 仅有一个事件时间点：起始时间 0。
        return 1;
    }

    /**
     * Index is ignored; d() reports one time, so only 0 fits.
     */
    @Override
    public long b(int index) {
        // 唯一的事件时间为 0。
        return 0L;
    }

    @Override
    public int a(long timeUs) {
        // 不存在下一事件，直接返回 -1。
        return -1;
    }
}
