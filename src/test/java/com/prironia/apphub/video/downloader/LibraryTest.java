/*
 * Exercises four pieces of library and app code directly: the serial task queue, the state mixer,
 * a binder proxy base class and the app's signing-certificate digest. The executor test runs tasks
 * on worker threads and polls for their results with TestServer.await. The mixer test copies state
 * fields by reflection so it can compare one full run against runs on single bit lanes. The proxy
 * test pairs a subclass with an in-process Binder that checks the interface token and either
 * answers or writes an exception, depending on the transaction code.
 */
package com.prironia.apphub.video.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Base64;

import com.google.android.gms.internal.ads.zzcl;
import com.google.android.gms.internal.ads_identifier.zza;
import com.sdk.core.base.async.tasks.serial.QueuedTask;
import com.sdk.core.base.async.tasks.serial.SerialExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AccessMarker;
import unnamed.StateMixer;

public class LibraryTest extends AppTestBase {

    /**
     * A queued task that records its number and flags any overlap with another running task.
     * Number 2 fails after finishing its work, so the tasks after it show that the queue carries
     * on.
     */
    private static class Step extends QueuedTask {
        /**
         * Shared by every Step: counts the tasks inside doWork at once, so a value above 1 means
         * two ran together.
         */
        static final AtomicInteger running = new AtomicInteger();
        /**
         * Static and never reset, so it covers every Step in the run; volatile because worker
         * threads set it and the test thread reads it.
         */
        static volatile boolean overlapped;
        final List<Integer> done;
        final int number;
        /**
         * Released at the end of the work, before step 2 throws, so a waiter is not left blocked
         * by the exception.
         */
        final CountDownLatch finished = new CountDownLatch(1);

        Step(List<Integer> done, int number) {
            this.done = done;
            this.number = number;
        }

        @Override
        protected void doWork() throws Exception {
            // Counted before the 30 ms sleep, so a second task entering during the sleep sees 2
            // and sets the flag.
            overlapped |= running.incrementAndGet() > 1;
            Thread.sleep(30);
            done.add(number);
            running.decrementAndGet();
            finished.countDown();
            if (number == 2) {
                throw new IllegalStateException("step 2 fails");
            }
        }
    }

    @Test
    public void theSerialExecutorRunsTasksOneAtATimeInOrderPastAFailure() throws Exception {
        // Synchronized because tasks add to it from executor threads while the test thread reads
        // its size.
        List<Integer> done = Collections.synchronizedList(new ArrayList<>());
        SerialExecutor executor = new SerialExecutor();
        for (int i = 1; i <= 4; i++) {
            executor.execute(new Step(done, i));
        }
        // Polls until all four have run; the order check then shows that task 3 started only after
        // task 2 threw.
        TestServer.await(() -> done.size() == 4);
        assertEquals(java.util.Arrays.asList(1, 2, 3, 4), done);
        assertTrue(!Step.overlapped);

        // Task 5 is queued after the queue has drained, to show an idle executor starts running
        // again; the five-second wait bounds the check.
        Step idleStart = new Step(done, 5);
        executor.execute(idleStart);
        assertTrue(idleStart.finished.await(5, TimeUnit.SECONDS));
    }

    /**
     * Collects the public fields of zzcl by reflection; the test reads and writes each one as a
     * long.
     */
    private static List<Field> fields() {
        List<Field> fields = new ArrayList<>();
        for (Field field : zzcl.class.getFields()) {
            fields.add(field);
        }
        return fields;
    }

    @Test
    public void theStateMixerMixesTheSharedStateBitByBitAndLeavesTheBlocksAlone() throws Exception {
        // The fixed seed 7 gives the same starting state on each run.
        Random random = new Random(7);
        zzcl state = new zzcl();
        for (Field field : fields()) {
            field.setLong(state, random.nextLong());
        }
        // A copy of the starting values, taken before processBlock changes the state in place.
        zzcl before = new zzcl();
        for (Field field : fields()) {
            field.setLong(before, field.getLong(state));
        }
        byte[] input = {1, 2, 3};
        byte[] output = {4, 5, 6};
        // A second name for the same object, which holds the mixed result after the next call.
        zzcl sharedHolder = state;
        // The byte arrays are checked afterwards to show that this call leaves its input and
        // output blocks as they were and changes only the state.
        new StateMixer(state, new AccessMarker()).processBlock(input, output);
        assertArrayEquals(new byte[]{1, 2, 3}, input);
        assertArrayEquals(new byte[]{4, 5, 6}, output);

        boolean changed = false;
        // For each of the 64 bit positions, runs the mixer on the starting state masked to that
        // one bit and requires that bit of every field to match the full run. For example, bit 3
        // uses the mask 0b1000. Passing all 64 shows that, for this state, each result bit depends
        // only on the same bit position of the inputs.
        for (int bit = 0; bit < 64; bit++) {
            long lane = 1L << bit;
            zzcl alone = new zzcl();
            for (Field field : fields()) {
                field.setLong(alone, field.getLong(before) & lane);
            }
            // Empty blocks and a null second argument, since only the state is compared here.
            new StateMixer(alone, null).processBlock(new byte[0], new byte[0]);
            for (Field field : fields()) {
                assertEquals(field.getName() + " bit " + bit, field.getLong(sharedHolder) & lane, field.getLong(alone) & lane);
                changed |= field.getLong(sharedHolder) != field.getLong(before);
            }
        }
        // Rules out a mixer that changes nothing, which would pass every lane check.
        assertTrue(changed);
    }

    /**
     * The interface token the proxy writes and the Binder below enforces; a mismatch makes
     * enforceInterface throw.
     */
    private static final String DESCRIPTOR = "test.Echo";

    private static class EchoProxy extends zza {
        EchoProxy(IBinder binder) {
            super(binder, DESCRIPTOR);
        }

        /**
         * Sends the token and the text under the given code, returns the string from the reply and
         * recycles the reply once it has been read.
         */
        String echo(int code, String text) throws RemoteException {
            Parcel data = obtainAndWriteInterfaceToken();
            data.writeString(text);
            Parcel reply = transactAndReadException(code, data);
            String answer = reply.readString();
            reply.recycle();
            return answer;
        }
    }

    @Test
    public void theBinderProxySendsItsTokenAndBringsBackRepliesAndRemoteExceptions() throws Exception {
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface(DESCRIPTOR);
                if (code == 2) {
                    reply.writeException(new IllegalArgumentException("refused " + data.readString()));
                } else {
                    reply.writeNoException();
                    reply.writeString("echo " + data.readString());
                }
                return true;
            }
        };
        EchoProxy proxy = new EchoProxy(service);
        // asBinder must hand back the same Binder that was passed to the constructor.
        assertEquals(service, proxy.asBinder());
        assertEquals("echo hi", proxy.echo(1, "hi"));
        try {
            proxy.echo(2, "no");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("refused no", e.getMessage());
        }
    }

    @Test
    public void getVersionIsTheDigestOfTheSigningCertificate() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Before any signature is installed, getVersion returns an empty string.
        assertEquals("", VideoDownloaderApp.getVersion(activity));

        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES);
        // Any bytes serve as a certificate here, since only their digest is compared.
        byte[] certificate = {0x30, 0x01, 0x02, 0x03};
        info.signatures = new Signature[]{new Signature(certificate)};
        shadowOf(app.getPackageManager()).installPackage(info);
        // The expected value is the SHA digest of the certificate bytes, Base64-encoded with flags
        // 0.
        String expected = new String(Base64.encode(MessageDigest.getInstance("SHA").digest(certificate), 0));
        assertEquals(expected, VideoDownloaderApp.getVersion(activity));
        // Confirms that the signed case really differs from the unsigned empty result.
        assertNotEquals("", expected);
    }
}
