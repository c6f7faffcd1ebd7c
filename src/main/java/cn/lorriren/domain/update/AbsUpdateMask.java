package cn.lorriren.domain.update;

/** Which parts of its data an update worker is asked to refresh. */
public abstract class AbsUpdateMask {
}
