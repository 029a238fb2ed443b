/*
 * Stand-in for an Aerospike server holding one namespace in memory. It answers put and operate,
 * the members the evaluator calls, on a real AerospikeClient that Mockito mocks.
 */
package com.github.valdario.stubs;

import com.aerospike.client.AerospikeClient;
import com.aerospike.client.AerospikeException;
import com.aerospike.client.Bin;
import com.aerospike.client.Key;
import com.aerospike.client.Operation;
import com.aerospike.client.Record;
import com.aerospike.client.ResultCode;
import com.aerospike.client.policy.RecordExistsAction;
import com.aerospike.client.policy.WritePolicy;

import java.util.HashMap;
import java.util.Map;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;

public class InMemoryAerospike {

    private static final long EPOCH_SECONDS = 1262304000L; // the server counts expirations from 2010-01-01

    private final String namespace;
    private final Map<Key, Entry> records = new HashMap<>();

    private static class Entry {
        private final Map<String, Object> bins = new HashMap<>();
        private int generation;
        private long expiresAtMillis; // 0: never
    }

    private InMemoryAerospike(String namespace) {
        this.namespace = namespace;
    }

    public static AerospikeClient client(String namespace) {
        InMemoryAerospike server = new InMemoryAerospike(namespace);
        AerospikeClient client = mock(AerospikeClient.class);
        doAnswer(call -> server.write(call.getArgument(0), call.getArgument(1), (Bin[]) call.getRawArguments()[2]))
                .when(client).put(any(WritePolicy.class), any(Key.class), any(Bin[].class));
        doAnswer(call -> server.operate(call.getArgument(0), call.getArgument(1), (Operation[]) call.getRawArguments()[2]))
                .when(client).operate(any(WritePolicy.class), any(Key.class), any(Operation[].class));
        return client;
    }

    private synchronized Record operate(WritePolicy policy, Key key, Operation[] operations) {
        Entry entry = write(policy, key);
        boolean read = false;
        for (Operation operation : operations) {
            // Only ADD and whole-record READ are handled; the real client supports many more
            // operation types, which this throws on.
            if (operation.type == Operation.Type.ADD) {
                entry.bins.merge(operation.binName, operation.value.getObject(),
                        (old, add) -> ((Number) old).longValue() + ((Number) add).longValue());
            } else if (operation.type == Operation.Type.READ && operation.binName == null) {
                read = true;
            } else {
                throw new UnsupportedOperationException(operation.type.name());
            }
        }
        return read ? new Record(new HashMap<>(entry.bins), entry.generation,
                entry.expiresAtMillis == 0 ? 0 : (int) (entry.expiresAtMillis / 1000 - EPOCH_SECONDS)) : null;
    }

    private synchronized Entry write(WritePolicy policy, Key key, Bin... bins) {
        if (!namespace.equals(key.namespace)) {
            throw new AerospikeException(ResultCode.INVALID_NAMESPACE);
        }
        long now = System.currentTimeMillis();
        Entry entry = records.get(key);
        if (entry != null && entry.expiresAtMillis != 0 && entry.expiresAtMillis <= now) {
            entry = null;
        }
        if (policy.recordExistsAction == RecordExistsAction.CREATE_ONLY && entry != null) {
            throw new AerospikeException(ResultCode.KEY_EXISTS_ERROR);
        }
        if (policy.recordExistsAction == RecordExistsAction.UPDATE_ONLY && entry == null) {
            throw new AerospikeException(ResultCode.KEY_NOT_FOUND_ERROR);
        }
        if (entry == null) {
            entry = new Entry();
            records.put(key, entry);
        }
        entry.generation++;
        if (policy.expiration > 0) {
            entry.expiresAtMillis = now + policy.expiration * 1000L;
        } else if (policy.expiration != -2) {
            entry.expiresAtMillis = 0;
        }
        // Bins merge into the existing record even under REPLACE, whereas a real server drops bins
        // not written.
        for (Bin bin : bins) {
            entry.bins.put(bin.name, bin.value.getObject());
        }
        return entry;
    }
}
