package app.subtitle;

import java.util.List;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;

/**
 * 静态字幕实现。
 *
 * 作用：将一段固定的字幕内容（单个 Cue 列表）包装为 Subtitle，
 * 在任意时间点都返回同一段内容。
 */
public final class StaticSubtitle implements Subtitle {

    /** 固定的字幕单元列表（所有时间点共用）。 */
    public final List<Cue> cues;

    /**
     * @param cues 固定的字幕单元列表。
     */
    public StaticSubtitle(List<Cue> cues) {
        // Stored without copying; caller changes to the list show in every getCues() result.
        this.cues = cues;
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        // 忽略 timeUs，总是返回同一段内容。
        return cues;
    }

    @Override
    public int getEventTimeCount() {
        // 仅有一个事件时间点：起始时间 0。
        return 1;
    }

    /**
     * Index is ignored; getEventTimeCount() reports one time, so only 0 fits.
     */
    @Override
    public long getEventTime(int index) {
        // 唯一的事件时间为 0。
        return 0L;
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        // 不存在下一事件，直接返回 C.INDEX_UNSET。
        return C.INDEX_UNSET;
    }
}
