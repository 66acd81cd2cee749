// Stand-in for the networklibs SDK: the network types.
package com.carlt.networklibs;

public enum NetType {
    AUTO, WIFI, CMNET, CMWAP, NONE
}
