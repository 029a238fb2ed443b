/*
 * Decides whether a call may proceed by counting calls for each client and method pair in an
 * Aerospike record that expires at the end of the window. A pair with no configured limit always
 * passes. The first call in a window creates the record with a count of 1 through a create-only
 * write. Later calls get the key-exists error and then add 1 and read the count back in a single
 * operate call. That call keeps the original expiry, so the window runs from the first call and
 * does not slide.
 */
package com.github.valdario.impl;

import com.aerospike.client.AerospikeClient;
import com.aerospike.client.AerospikeException;
import com.aerospike.client.Bin;
import com.aerospike.client.Key;
import com.aerospike.client.Operation;
import com.aerospike.client.Record;
import com.aerospike.client.ResultCode;
import com.aerospike.client.policy.RecordExistsAction;
import com.aerospike.client.policy.WritePolicy;
import com.github.valdario.Constants;
import com.github.valdario.Evaluator;
import com.github.valdario.config.impl.AerospikeLimitConfig;
import com.github.valdario.config.impl.LimitProperty;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AerospikeEvaluator implements Evaluator {

    private final AerospikeClient aerospikeClient;
    private final AerospikeLimitConfig limitConfig;

    @Override
    public boolean validate(String methodName, String clientKey) {
        // A missing config, client or method falls through to the final true, so unconfigured
        // calls are never limited.
        if (limitConfig != null && limitConfig.getClientLimits() != null) {
            if (limitConfig.getClientLimits().containsKey(clientKey)) {
                if (limitConfig.getClientLimits().get(clientKey).containsKey(methodName)) {
                    // Stays null when the create-only put succeeds, which marks the first call of
                    // a window.
                    Record record = null;
                    long currentNumberOfRequests = 1;
                    Map<String, Map<String, LimitProperty>> clientConfigs = limitConfig.getClientLimits();
                    LimitProperty clientMethodConfig = clientConfigs.get(clientKey).get(methodName);
                    int numberOfRequestsAllowed = clientMethodConfig.getRequestsAllowed();
                    int timePeriod = clientMethodConfig.getTimePeriodInMinutes();
                    String namespace = limitConfig.getNamespace();

                    // The method name is the set and the client key is the user key, so each
                    // client and method pair has its own counter.
                    Key key = new Key(namespace, methodName, clientKey);
                    WritePolicy writePolicy = new WritePolicy();

                    try {
                        // For example, a 5-minute period gives a 300-second expiry, counted from
                        // the first call.
                        writePolicy.expiration = timePeriod * 60;
                        writePolicy.recordExistsAction = RecordExistsAction.CREATE_ONLY;

                        Bin newBin = new Bin(Constants.BIN_NAME, 1L);

                        aerospikeClient.put(writePolicy, key, newBin);
                    } catch (AerospikeException e) {
                        // record already exists, so increment the existing counter
                        if (e.getResultCode() == ResultCode.KEY_EXISTS_ERROR) {

                            // -2 keeps the record's current expiration
                            writePolicy.expiration = -2;
                            // Only an existing record is updated, so the add never resets the
                            // count or the expiry.
                            writePolicy.recordExistsAction = RecordExistsAction.UPDATE_ONLY;

                            Bin updateBin = new Bin(Constants.BIN_NAME, 1L);

                            // Adding and reading in one operate call returns the count after this
                            // increment.
                            record = aerospikeClient.operate(writePolicy, key,
                                    Operation.add(updateBin),
                                    Operation.get()
                            );
                            currentNumberOfRequests = record.getLong(Constants.BIN_NAME);

                        }
                    }

                    if (record != null) {
                        // With 3 allowed, the fourth call in a window reads 4 and is rejected.
                        return currentNumberOfRequests <= numberOfRequestsAllowed;
                    } else {
                        return true;
                    }
                }
            }
        }
        return true;
    }

    public AerospikeEvaluator(AerospikeClient aerospikeClient, AerospikeLimitConfig limitConfig) {
        this.aerospikeClient = aerospikeClient;
        this.limitConfig = limitConfig;
    }
}
