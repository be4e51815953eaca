/*
 * Provides the client and server bindings for one bidirectional-streaming speech call: the caller
 * streams MultiRequestV4 messages and receives ReplyV4 messages. Every path shares one lazily
 * built method descriptor. The async stub opens calls with it, the server base class registers it
 * in bindService, and the service descriptor lists it. Stub factories wrap a Channel, while on the
 * server side MethodHandlers routes each incoming call by an integer method id to the
 * implementation's speech2TextV4.
 */
package request;

/**
 * <pre>
 *服务接口
 * </pre>
 */
@io.grpc.stub.annotations.GrpcGenerated
public final class SpeechServerV4Grpc {

  private SpeechServerV4Grpc() {}

  /**
   * Joined with "Speech2TextV4" it forms the path "request.SpeechServerV4/Speech2TextV4", which
   * client and server must both use for calls to match.
   */
  public static final String SERVICE_NAME = "request.SpeechServerV4";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<Speech2Text.MultiRequestV4,
      Speech2Text.ReplyV4> getSpeech2TextV4Method;

  /**
   * Builds the shared descriptor with double-checked locking, so concurrent first callers create
   * at most one instance and later callers take the lock-free path; the marshallers use the
   * messages' default instances as protobuf-lite parsing prototypes.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Speech2TextV4",
      requestType = Speech2Text.MultiRequestV4.class,
      responseType = Speech2Text.ReplyV4.class,
      methodType = io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
  public static io.grpc.MethodDescriptor<Speech2Text.MultiRequestV4,
      Speech2Text.ReplyV4> getSpeech2TextV4Method() {
    // Copying the volatile field into a local means the fast path reads it only once.
    io.grpc.MethodDescriptor<Speech2Text.MultiRequestV4, Speech2Text.ReplyV4> getSpeech2TextV4Method;
    if ((getSpeech2TextV4Method = SpeechServerV4Grpc.getSpeech2TextV4Method) == null) {
      synchronized (SpeechServerV4Grpc.class) {
        if ((getSpeech2TextV4Method = SpeechServerV4Grpc.getSpeech2TextV4Method) == null) {
          // Assigns the field and the local in one expression, so the value returned is exactly
          // the one just published.
          SpeechServerV4Grpc.getSpeech2TextV4Method = getSpeech2TextV4Method =
              io.grpc.MethodDescriptor.<Speech2Text.MultiRequestV4, Speech2Text.ReplyV4>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "Speech2TextV4"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Speech2Text.MultiRequestV4.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  Speech2Text.ReplyV4.getDefaultInstance()))
              .build();
        }
      }
    }
    return getSpeech2TextV4Method;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static SpeechServerV4Stub newStub(io.grpc.Channel channel) {
    // The factory lets AbstractStub create the first stub with default CallOptions; later option
    // changes go through build instead.
    io.grpc.stub.AbstractStub.StubFactory<SpeechServerV4Stub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<SpeechServerV4Stub>() {
        @Override
        public SpeechServerV4Stub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new SpeechServerV4Stub(channel, callOptions);
        }
      };
    return SpeechServerV4Stub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports all types of calls on the service
   */
  public static SpeechServerV4BlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // The returned stub declares no call method of its own, only the rebuild hook.
    io.grpc.stub.AbstractStub.StubFactory<SpeechServerV4BlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<SpeechServerV4BlockingStub>() {
        @Override
        public SpeechServerV4BlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new SpeechServerV4BlockingStub(channel, callOptions);
        }
      };
    return SpeechServerV4BlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary and streaming output calls on the service
   */
  public static SpeechServerV4FutureStub newFutureStub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<SpeechServerV4FutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<SpeechServerV4FutureStub>() {
        @Override
        public SpeechServerV4FutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new SpeechServerV4FutureStub(channel, callOptions);
        }
      };
    return SpeechServerV4FutureStub.newStub(factory, channel);
  }

  /**
   * <pre>
   *服务接口
   * </pre>
   */
  public static abstract class SpeechServerV4ImplBase implements io.grpc.BindableService {

    /**
     * <pre>
     * 执行流式语音识别，从前端接受多个音频流
     * </pre>
     */
    public io.grpc.stub.StreamObserver<Speech2Text.MultiRequestV4> speech2TextV4(
        io.grpc.stub.StreamObserver<Speech2Text.ReplyV4> responseObserver) {
      // When a subclass does not override this, the client receives an UNIMPLEMENTED status and
      // the returned observer discards any messages it is sent.
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getSpeech2TextV4Method(), responseObserver);
    }

    /**
     * Registers the method through asyncBidiStreamingCall with id 0, so each incoming call reaches
     * the one-argument invoke in MethodHandlers; the builder is given getServiceDescriptor, whose
     * method list must match what is added here.
     */
    @Override public final io.grpc.ServerServiceDefinition bindService() {
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getSpeech2TextV4Method(),
            io.grpc.stub.ServerCalls.asyncBidiStreamingCall(
              new MethodHandlers<
                Speech2Text.MultiRequestV4,
                Speech2Text.ReplyV4>(
                  this, METHODID_SPEECH2TEXT_V4)))
          .build();
    }
  }

  /**
   * <pre>
   *服务接口
   * </pre>
   */
  public static final class SpeechServerV4Stub extends io.grpc.stub.AbstractAsyncStub<SpeechServerV4Stub> {
    private SpeechServerV4Stub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Called by AbstractStub whenever options change (for example a deadline), producing a new
     * stub instead of mutating this one.
     */
    @Override
    protected SpeechServerV4Stub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new SpeechServerV4Stub(channel, callOptions);
    }

    /**
     * <pre>
     * 执行流式语音识别，从前端接受多个音频流
     * </pre>
     */
    public io.grpc.stub.StreamObserver<Speech2Text.MultiRequestV4> speech2TextV4(
        io.grpc.stub.StreamObserver<Speech2Text.ReplyV4> responseObserver) {
      // Opens a fresh ClientCall for each invocation; the returned observer sends requests,
      // replies and completion arrive on responseObserver, and the request stream stays open until
      // the caller completes the returned observer.
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getSpeech2TextV4Method(), getCallOptions()), responseObserver);
    }
  }

  /**
   * <pre>
   *服务接口
   * </pre>
   */
  public static final class SpeechServerV4BlockingStub extends io.grpc.stub.AbstractBlockingStub<SpeechServerV4BlockingStub> {
    private SpeechServerV4BlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected SpeechServerV4BlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new SpeechServerV4BlockingStub(channel, callOptions);
    }
  }

  /**
   * <pre>
   *服务接口
   * </pre>
   */
  public static final class SpeechServerV4FutureStub extends io.grpc.stub.AbstractFutureStub<SpeechServerV4FutureStub> {
    private SpeechServerV4FutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected SpeechServerV4FutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new SpeechServerV4FutureStub(channel, callOptions);
    }
  }

  /**
   * Value matched in both MethodHandlers switches; it ties the registration in bindService to the
   * dispatch to speech2TextV4.
   */
  private static final int METHODID_SPEECH2TEXT_V4 = 0;

  /**
   * Implements all four handler interfaces so one class can serve any call type; which invoke gRPC
   * calls depends on the wrapper used at registration.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final SpeechServerV4ImplBase serviceImpl;
    private final int methodId;

    MethodHandlers(SpeechServerV4ImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The only registered method uses the bidirectional wrapper, which calls the other overload,
      // so any id arriving here falls to default and throws AssertionError.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }

    @Override
    @SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_SPEECH2TEXT_V4:
          // The unchecked casts hold because id 0 is registered only with MultiRequestV4 requests
          // and ReplyV4 replies.
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.speech2TextV4(
              (io.grpc.stub.StreamObserver<Speech2Text.ReplyV4>) responseObserver);
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Cached after first use and read without locking afterwards.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Uses the same double-checked pattern as the method getter; calling that getter inside this
   * block re-enters the same class lock, which Java allows.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (SpeechServerV4Grpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .addMethod(getSpeech2TextV4Method())
              .build();
        }
      }
    }
    return result;
  }
}
