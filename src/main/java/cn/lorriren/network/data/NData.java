package cn.lorriren.network.data;

/** Base of the API's data payloads. */
public class NData {
}
