package com.anquao.wedoyr.server;

/**
 * Part of the stand-in SDK server (StandInServer): the business of one RPC service id. One
 * instance per server keeps that service's data; write it as {@code Rpc<id>} in this package (a
 * public class with a no-argument constructor) or register it with StandInServer.handle.
 */
public interface RpcHandler {

    /**
     * Answers one call; the bytes go back gzipped and Base64-coded. Throwing answers HTTP 500,
     * which the SDK reports to the caller as a failure.
     */
    byte[] answer(Call call) throws Exception;
}
