package cn.lorriren.network.data;

/** A stored file of a cloud asset, as the API describes it. */
public class NResource extends NData {
}
