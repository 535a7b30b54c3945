package com.anquao.wedoyr.server;

/**
 * Part of the stand-in SDK server: service "100", the business calls of the data service and the
 * desktop pet ({"business_id": N, "params": {...}} in the body). Each part answers its own ids:
 * BowerbirdCalls (203, 204), PetAccountCalls (101-104, 301), PetHistoryCalls (201, 202).
 */
public final class Rpc100 implements RpcHandler {
    private final java.util.List<RpcHandler> parts = java.util.Arrays.asList(
            new BowerbirdCalls(), new PetAccountCalls(), new PetHistoryCalls());

    @Override
    public byte[] answer(Call call) throws Exception {
        for (RpcHandler part : parts) {
            byte[] answer = part.answer(call);
            if (answer != null) {
                return answer;
            }
        }
        throw new IllegalArgumentException("no part answers " + call.text());
    }

    /** The part of the given class, for tests and for parts that read another's data. */
    public <T extends RpcHandler> T part(Class<T> type) {
        for (RpcHandler part : parts) {
            if (type.isInstance(part)) {
                return type.cast(part);
            }
        }
        return null;
    }
}
