/* Stand-in for the Easemob IM SDK's LocationMessageBody: a location message's body. */
package com.easemob.chat;

public class LocationMessageBody extends MessageBody {

    final String address;
    final double latitude;
    final double longitude;

    public LocationMessageBody(String address, double latitude, double longitude) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
