/*
 * Robolectric test of b_2.a. Given the local object, the test expects that same object back. Given
 * a foreign Binder, it expects an instance of c, and a message sent through that c must reach the
 * local a with what, arg1 and arg2 unchanged.
 */
package com.google.android.gms.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Message;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessengerCompatTest {

    @Test
    public void localMessengerIsItselfAndARemoteOneGetsTheMessageThroughTheBinder() throws Exception {
        final List<Message> received = new ArrayList<>();
        final b_2 local = new b_2() {
            @Override
            public void a(Message message) {
                received.add(message);
            }
        };
        assertSame(local, b_2.a(local));

        // a binder from elsewhere: no local interface, its transactions reach the messenger's onTransact
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                // Forwarding to the local onTransact carries the call through a real Binder
                // transaction without needing a second process.
                return local.onTransact(code, data, reply, flags);
            }
        };
        a_2 proxy = b_2.a(remote);
        assertTrue(proxy instanceof c);
        // The values 7, 3 and 4 are distinct, so a swap of what, arg1 or arg2 on the way would
        // fail an assertion below.
        proxy.a(Message.obtain(null, 7, 3, 4));
        assertEquals(1, received.size());
        assertEquals(7, received.get(0).what);
        assertEquals(3, received.get(0).arg1);
        assertEquals(4, received.get(0).arg2);
    }
}
