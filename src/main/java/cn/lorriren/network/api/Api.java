/*
 * Single interface joining the library, location and moment endpoint contracts.
 */
package cn.lorriren.network.api;

public interface Api extends LibApi, LocationApi, MomentApi {
}
