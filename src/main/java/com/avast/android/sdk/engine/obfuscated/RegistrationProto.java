/*
 * Protocol Buffers lite message RegistrationResponse with one optional enum field, status (field
 * 1), together with its parser, builder and Status enum. The stream constructor decodes bytes into
 * a message, the builder sets or merges the field and builds new messages, and writeTo encodes the
 * message back. Bit 0 of bitField0 records whether status was set, because status itself defaults
 * to SUCCESS and cannot show that it is absent.
 */
package com.avast.android.sdk.engine.obfuscated;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

public final class RegistrationProto {
   /**
    * Fields are written only by the constructors and by the builder's buildUnchecked, so the
    * memoized size and initialization results stay valid after construction.
    */
   public static final class RegistrationResponse extends GeneratedMessageLite implements RegistrationProtoOrBuilder {
      private static final RegistrationResponse DEFAULT_INSTANCE;
      /**
       * Shared parser used by parseFrom, getParserForType and the builder's mergeFrom.
       */
      public static Parser<RegistrationResponse> PARSER = new ResponseParser();
      private int bitField0;
      private RegistrationProto.RegistrationResponse.Status status;
      /**
       * For both memo fields, -1 means the value has not been computed yet.
       */
      private byte memoizedIsInitialized = -1;
      private int memoizedSerializedSize = -1;

      /**
       * Leaves status unset; the static block uses it for DEFAULT_INSTANCE and then calls
       * initFields.
       */
      private RegistrationResponse(boolean noInit) {
      }

      /**
       * Reads tags until the end of input, where readTag returns 0. Tag 8 is field 1 with the
       * varint wire type. An enum number outside 1 to 3 maps to null and is not stored, so status
       * stays SUCCESS and hasStatus stays false. Any other tag goes to parseUnknownField, and a
       * false return stops the loop.
       */
      private RegistrationResponse(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         this.initFields();
         boolean done = false;

         try {
            while(!done) {
               int tag = input.readTag();
               RegistrationProto.RegistrationResponse.Status value;
               switch(tag) {
               case 0:
                  done = true;
                  break;
               case 8:
                  value = RegistrationProto.RegistrationResponse.Status.forNumber(input.readEnum());
                  if(value != null) {
                     this.bitField0 |= 1;
                     this.status = value;
                  }
                  break;
               default:
                  if(!parseUnknownField(input, extensionRegistry, tag)) {
                     done = true;
                  }
               }
            }
         } catch (InvalidProtocolBufferException e) {
            // Attaches the partly built message so callers can recover what was decoded before the
            // error; a plain IOException is wrapped the same way.
            throw e.setUnfinishedMessage(this);
         } catch (IOException e) {
            throw (new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this);
         } finally {
            this.makeExtensionsImmutable();
         }

      }

      private RegistrationResponse(GeneratedMessageLite.Builder builder) {
         super(builder);
      }

      static {
         // The default instance has status SUCCESS but its bit clear, so hasStatus returns false.
         DEFAULT_INSTANCE = new RegistrationResponse(true);
         DEFAULT_INSTANCE.initFields();
      }

      private void initFields() {
         this.status = RegistrationProto.RegistrationResponse.Status.SUCCESS;
      }

      public static RegistrationResponse getDefaultInstance() {
         return DEFAULT_INSTANCE;
      }

      public static RegistrationResponse parseFrom(InputStream input) throws IOException {
         return PARSER.parseFrom(input);
      }

      public RegistrationResponse defaultInstance() {
         return DEFAULT_INSTANCE;
      }

      public boolean hasStatus() {
         // True only when status came from the wire or from setStatus; getStatus alone returns
         // SUCCESS even for an unset field.
         return (this.bitField0 & 1) == 1;
      }

      public RegistrationProto.RegistrationResponse.Status getStatus() {
         return this.status;
      }

      public static RegistrationProto.RegistrationResponse.RegistrationResponseBuilder newBuilder() {
         return RegistrationProto.RegistrationResponse.RegistrationResponseBuilder.create();
      }

      public RegistrationProto.RegistrationResponse.RegistrationResponseBuilder createBuilder() {
         return newBuilder();
      }

      public RegistrationProto.RegistrationResponse.RegistrationResponseBuilder toBuilderCopy() {
         return newBuilderFrom(this);
      }

      @Override
      public MessageLite getDefaultInstanceForType() {
         return this.defaultInstance();
      }

      @Override
      public Parser<RegistrationProto.RegistrationResponse> getParserForType() {
         return PARSER;
      }

      /**
       * Computed once and cached; an unset status adds nothing, so an empty message has size 0.
       */
      @Override
      public int getSerializedSize() {
         int size = this.memoizedSerializedSize;
         if(size != -1) {
            return size;
         } else {
            size = 0;
            if((this.bitField0 & 1) == 1) {
               size += CodedOutputStream.computeEnumSize(1, this.status.getNumber());
            }

            this.memoizedSerializedSize = size;
            return size;
         }
      }

      /**
       * There are no required fields, so this always returns true; the result is cached after the
       * first call.
       */
      @Override
      public final boolean isInitialized() {
         byte isInitialized = this.memoizedIsInitialized;
         if(isInitialized != -1) {
            return isInitialized == 1;
         } else {
            this.memoizedIsInitialized = 1;
            return true;
         }
      }

      public static RegistrationProto.RegistrationResponse.RegistrationResponseBuilder newBuilderFrom(RegistrationProto.RegistrationResponse response) {
         return newBuilder().mergeResponse(response);
      }

      @Override
      public MessageLite.Builder newBuilderForType() {
         return this.createBuilder();
      }

      @Override
      public MessageLite.Builder toBuilder() {
         return this.toBuilderCopy();
      }

      @Override
      protected Object writeReplace() throws ObjectStreamException {
         return super.writeReplace();
      }

      @Override
      public void writeTo(CodedOutputStream output) throws IOException {
         // Called for its side effect of filling memoizedSerializedSize before anything is
         // written.
         this.getSerializedSize();
         // Skipped when the field is unset, so a default SUCCESS is written only if it was set
         // explicitly.
         if((this.bitField0 & 1) == 1) {
            output.writeEnum(1, this.status.getNumber());
         }

      }

      /** Reads a RegistrationResponse message from the wire (the PARSER). */
      static final class ResponseParser extends AbstractParser<RegistrationResponse> {
         @Override
         public RegistrationResponse parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new RegistrationResponse(input, extensionRegistry);
         }
      }

      /**
       * Mutable counterpart that keeps its own status and presence bit; building copies both into
       * a new message.
       */
      public static final class RegistrationResponseBuilder extends GeneratedMessageLite.Builder implements RegistrationProtoOrBuilder {
         private int bitField0;
         private RegistrationProto.RegistrationResponse.Status status;

         private RegistrationResponseBuilder() {
            this.status = RegistrationProto.RegistrationResponse.Status.SUCCESS;
            this.initFields();
         }

         private void initFields() {
         }

         private static RegistrationProto.RegistrationResponse.RegistrationResponseBuilder create() {
            return new RegistrationProto.RegistrationResponse.RegistrationResponseBuilder();
         }

         @Override
         public RegistrationProto.RegistrationResponse.RegistrationResponseBuilder clear() {
            super.clear();
            this.status = RegistrationProto.RegistrationResponse.Status.SUCCESS;
            // -2 clears only bit 0, which marks status as unset.
            this.bitField0 &= -2;
            return this;
         }

         /**
          * Null is rejected with NullPointerException rather than clearing the field.
          */
         public RegistrationProto.RegistrationResponse.RegistrationResponseBuilder setStatus(RegistrationProto.RegistrationResponse.Status status) {
            if(status == null) {
               throw new NullPointerException();
            } else {
               this.bitField0 |= 1;
               this.status = status;
               return this;
            }
         }

         /**
          * Copies status only if the source has it set; the default instance is skipped because
          * its bit is never set.
          */
         public RegistrationProto.RegistrationResponse.RegistrationResponseBuilder mergeResponse(RegistrationProto.RegistrationResponse response) {
            if(response != RegistrationProto.RegistrationResponse.getDefaultInstance()) {
               if(response.hasStatus()) {
                  this.setStatus(response.getStatus());
               }
            }

            return this;
         }

         @Override
         public RegistrationProto.RegistrationResponse.RegistrationResponseBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            RegistrationProto.RegistrationResponse parsedMessage = null;

            try {
               parsedMessage = RegistrationProto.RegistrationResponse.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
               parsedMessage = (RegistrationProto.RegistrationResponse)e.getUnfinishedMessage();
               throw e;
            } finally {
               if(parsedMessage != null) {
                  this.mergeResponse(parsedMessage);
               }

            }

            return this;
         }

         @Override
         public RegistrationProto.RegistrationResponse.RegistrationResponseBuilder clone() {
            return create().mergeResponse(this.buildUnchecked());
         }

         @Override
         public MessageLite build() {
            return this.buildChecked();
         }

         @Override
         public MessageLite buildPartial() {
            return this.buildUnchecked();
         }

         @Override
         public RegistrationProto.RegistrationResponse getDefaultInstanceForType() {
            return RegistrationProto.RegistrationResponse.getDefaultInstance();
         }

         /**
          * The check cannot fail, because isInitialized on the message always returns true.
          */
         public RegistrationProto.RegistrationResponse buildChecked() {
            RegistrationProto.RegistrationResponse result = this.buildUnchecked();
            if(!result.isInitialized()) {
               throw newUninitializedMessageException(result);
            } else {
               return result;
            }
         }

         /**
          * Copies the presence bit and status into a new message without the initialization check.
          */
         public RegistrationProto.RegistrationResponse buildUnchecked() {
            RegistrationProto.RegistrationResponse result = new RegistrationProto.RegistrationResponse(this);
            int from_bitField0_ = this.bitField0;
            int to_bitField0_ = 0;
            if((from_bitField0_ & 1) == 1) {
               to_bitField0_ |= 1;
            }

            result.status = this.status;
            result.bitField0 = to_bitField0_;
            return result;
         }

         @Override
         public final boolean isInitialized() {
            return true;
         }

         @Override
         public GeneratedMessageLite.Builder mergeFrom(GeneratedMessageLite x0) {
            return this.mergeResponse((RegistrationProto.RegistrationResponse)x0);
         }
      }

      /**
       * Wire numbers are SUCCESS 1, FAILURE 2 and REDIRECT_ID_EXISTS 3.
       */
      public static enum Status implements Internal.EnumLite {
         SUCCESS(0, 1),
         FAILURE(1, 2),
         REDIRECT_ID_EXISTS(2, 3);

         private static Internal.EnumLiteMap<RegistrationProto.RegistrationResponse.Status> internalValueMap = new StatusValueMap();
         private final int value;

         private Status(int index, int value) {
            this.value = value;
         }

         /**
          * Maps a wire number back to its constant, or to null for any other number; e.g. 2 gives
          * FAILURE and 4 gives null.
          */
         public static RegistrationProto.RegistrationResponse.Status forNumber(int value) {
            switch(value) {
            case 1:
               return SUCCESS;
            case 2:
               return FAILURE;
            case 3:
               return REDIRECT_ID_EXISTS;
            default:
               return null;
            }
         }

         @Override
         public final int getNumber() {
            return this.value;
         }
      }
   }

   public interface RegistrationProtoOrBuilder extends MessageLiteOrBuilder {
   }
}
