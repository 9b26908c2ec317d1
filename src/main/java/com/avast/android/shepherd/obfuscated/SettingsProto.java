/*
 * Defines a protobuf-lite message with two fields, a required int32 (field 1) and an optional
 * bytes payload (field 2), together with its parser and builder. Decoding runs through PARSER into
 * the stream constructor, which reads tags until the input ends and records each field it sees in
 * bitField0. Encoding goes through getSerializedSize and writeTo, which emit only fields whose bit
 * is set. The builder keeps its own values and bits, merges set fields from other messages or from
 * a stream, and copies them into a new Settings in buildPartialInstance.
 */
package com.avast.android.shepherd.obfuscated;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.ObjectStreamException;

public final class SettingsProto {

    public static final class Settings extends GeneratedMessageLite implements SettingsOrBuilder {
        /**
         * Shared parser; parseFrom and the builder's mergeFrom both go through it and end in the
         * stream constructor.
         */
        public static Parser<Settings> PARSER = new SettingsParser();
        /**
         * Built with the no-init constructor, so its field values come from the initFields call in
         * the static block below.
         */
        private static final Settings defaultInstance = new Settings(true);
        /**
         * Bit 0 marks intValue as present and bit 1 marks payload; the has methods,
         * getSerializedSize and writeTo test these bits rather than the values, so a field set to
         * 0 or to an empty ByteString still counts and is written.
         */
        private int bitField0;
        private int intValue;
        private ByteString payload;
        /**
         * -1 means not yet checked, 0 means false and 1 means true; isInitialized fills it in.
         */
        private byte memoizedIsInitialized = -1;
        /**
         * -1 means not yet computed; no shown method changes a message after it is built, so the
         * first computed size stays valid.
         */
        private int memoizedSerializedSize = -1;

        static {
            defaultInstance.initFields();
        }

        private Settings(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            initFields();
            boolean done = false;
            while (!done) {
                try {
                    try {
                        // A tag packs the field number and wire type as (field << 3) | type: 8 is
                        // field 1 as a varint, 18 is field 2 length-delimited, and 0 means the
                        // input has ended.
                        int readTag = codedInputStream.readTag();
                        switch (readTag) {
                            case 0:
                                done = true;
                                break;
                            case 8:
                                this.bitField0 |= 1;
                                this.intValue = codedInputStream.readInt32();
                                break;
                            case 18:
                                this.bitField0 |= 2;
                                this.payload = codedInputStream.readBytes();
                                break;
                            default:
                                // Unrecognized fields are skipped; when parseUnknownField returns
                                // false, the loop stops as it does at end of input.
                                if (!parseUnknownField(codedInputStream, extensionRegistryLite, readTag)) {
                                    done = true;
                                    break;
                                } else {
                                    break;
                                }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // The partly read message travels with the exception, so mergeFrom can
                        // still keep fields read before the error.
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e2) {
                        // Other I/O errors are rewrapped so that callers only ever see
                        // InvalidProtocolBufferException.
                        throw new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this);
                    }
                } catch (Throwable t) {
                    // Runs on both the failure path and the normal path, so the message is
                    // finished the same way either way.
                    makeExtensionsImmutable();
                    throw t;
                }
            }
            makeExtensionsImmutable();
        }

        private Settings(GeneratedMessageLite.Builder builder) {
            super(builder);
        }

        /**
         * Skips initFields; only defaultInstance is built this way.
         */
        private Settings(boolean noInit) {
        }

        public static SettingsBuilder newBuilderFrom(Settings settings) {
            return newBuilder().mergeSettings(settings);
        }

        public static Settings getDefaultInstance() {
            return defaultInstance;
        }

        /**
         * AbstractParser.parseFrom also rejects a message that lacks field 1, because
         * isInitialized then returns false.
         */
        public static Settings parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(byteString);
        }

        public static SettingsBuilder newBuilder() {
            return SettingsBuilder.create();
        }

        private void initFields() {
            this.intValue = 0;
            this.payload = ByteString.EMPTY;
        }

        public Settings getThisDefaultInstance() {
            return defaultInstance;
        }

        public boolean hasIntValue() {
            return (this.bitField0 & 1) == 1;
        }

        public int getIntValue() {
            return this.intValue;
        }

        public boolean hasPayload() {
            return (this.bitField0 & 2) == 2;
        }

        public ByteString getPayload() {
            return this.payload;
        }

        @Override // com.google.protobuf.MessageLiteOrBuilder
        public MessageLite getDefaultInstanceForType() {
            return getThisDefaultInstance();
        }

        @Override // com.google.protobuf.MessageLite
        public Parser<Settings> getParserForType() {
            return PARSER;
        }

        @Override // com.google.protobuf.MessageLite
        public int getSerializedSize() {
            int i = this.memoizedSerializedSize;
            if (i != -1) {
                return i;
            }
            // Example: intValue 5 costs 1 tag byte plus 1 varint byte, giving 2, and a 3-byte
            // payload costs 1 tag byte plus 1 length byte plus 3, giving 5, so the total is 7;
            // unset fields add nothing.
            int computeInt32Size = (this.bitField0 & 1) == 1 ? CodedOutputStream.computeInt32Size(1, this.intValue) : 0;
            if ((this.bitField0 & 2) == 2) {
                computeInt32Size += CodedOutputStream.computeBytesSize(2, this.payload);
            }
            this.memoizedSerializedSize = computeInt32Size;
            return computeInt32Size;
        }

        public SettingsBuilder newBuilderInstance() {
            return newBuilder();
        }

        public SettingsBuilder copyAsBuilder() {
            return newBuilderFrom(this);
        }

        @Override // com.google.protobuf.MessageLiteOrBuilder
        public final boolean isInitialized() {
            byte b = this.memoizedIsInitialized;
            if (b != -1) {
                return b == 1;
            } else if (!hasIntValue()) {
                this.memoizedIsInitialized = (byte) 0;
                return false;
            } else {
                this.memoizedIsInitialized = (byte) 1;
                return true;
            }
        }

        @Override // com.google.protobuf.MessageLite
        public MessageLite.Builder newBuilderForType() {
            return newBuilderInstance();
        }

        @Override // com.google.protobuf.MessageLite
        public MessageLite.Builder toBuilder() {
            return copyAsBuilder();
        }

        @Override // com.google.protobuf.GeneratedMessageLite
        protected Object writeReplace() throws ObjectStreamException {
            return super.writeReplace();
        }

        @Override // com.google.protobuf.MessageLite
        public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
            // Fills the size cache before writing; the bytes written do not depend on it.
            getSerializedSize();
            if ((this.bitField0 & 1) == 1) {
                codedOutputStream.writeInt32(1, this.intValue);
            }
            if ((this.bitField0 & 2) == 2) {
                codedOutputStream.writeBytes(2, this.payload);
            }
        }

        /** Reads a Settings message from the wire (the PARSER). */
        static final class SettingsParser extends AbstractParser<Settings> {
            @Override // com.google.protobuf.Parser
            public Settings parsePartialFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
                return new Settings(codedInputStream, extensionRegistryLite);
            }
        }

        public static final class SettingsBuilder extends GeneratedMessageLite.Builder implements SettingsOrBuilder {
            private int bitField0;
            private int intValue;
            private ByteString payload = ByteString.EMPTY;

            private SettingsBuilder() {
                maybeInit();
            }

            private void maybeInit() {
            }

            private static SettingsBuilder create() {
                return new SettingsBuilder();
            }

            @Override // com.google.protobuf.GeneratedMessageLite.Builder
            public SettingsBuilder clear() {
                super.clear();
                this.intValue = 0;
                // Masking with -2 clears bit 0 (intValue), and masking with -3 below clears bit 1
                // (payload), leaving the other bits alone.
                this.bitField0 &= -2;
                this.payload = ByteString.EMPTY;
                this.bitField0 &= -3;
                return this;
            }

            public SettingsBuilder setIntValue(int i) {
                this.bitField0 |= 1;
                this.intValue = i;
                return this;
            }

            public SettingsBuilder mergeSettings(Settings settings) {
                // The default instance has no bits set, so it is recognized by identity and
                // skipped, since merging it would change nothing.
                if (settings != Settings.getDefaultInstance()) {
                    // Only fields marked as set in settings overwrite this builder; unset ones
                    // keep the builder's current values.
                    if (settings.hasIntValue()) {
                        setIntValue(settings.getIntValue());
                    }
                    if (settings.hasPayload()) {
                        setPayload(settings.getPayload());
                    }
                }
                return this;
            }

            public SettingsBuilder setPayload(ByteString byteString) {
                // Null is refused with NullPointerException, while an empty ByteString is accepted
                // and still marks the field as set.
                if (byteString != null) {
                    this.bitField0 |= 2;
                    this.payload = byteString;
                    return this;
                }
                throw new NullPointerException();
            }

            @Override // com.google.protobuf.GeneratedMessageLite.Builder, com.google.protobuf.AbstractMessageLite.Builder
            public SettingsBuilder mergeFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
                Settings settings;
                Settings settings2 = null;
                try {
                    try {
                        // parsePartialFrom does not check that field 1 is present; buildStrict
                        // performs that check later.
                        settings = Settings.PARSER.parsePartialFrom(codedInputStream, extensionRegistryLite);
                    } catch (InvalidProtocolBufferException e) {
                        settings2 = (Settings) e.getUnfinishedMessage();
                        throw e;
                    }
                } catch (Throwable t) {
                    // merge whatever was parsed before the failure
                    if (settings2 != null) {
                        mergeSettings(settings2);
                    }
                    throw t;
                }
                if (settings != null) {
                    mergeSettings(settings);
                }
                return this;
            }

            @Override // com.google.protobuf.GeneratedMessageLite.Builder
            public SettingsBuilder clone() {
                // The copy is made through a partial build, so it carries the same values and set
                // bits without requiring field 1.
                return create().mergeSettings(buildPartialInstance());
            }

            @Override // com.google.protobuf.MessageLite.Builder
            public MessageLite build() {
                return buildStrict();
            }

            @Override // com.google.protobuf.MessageLite.Builder
            public MessageLite buildPartial() {
                return buildPartialInstance();
            }

            @Override // com.google.protobuf.MessageLiteOrBuilder
            public Settings getDefaultInstanceForType() {
                return Settings.getDefaultInstance();
            }

            public Settings buildStrict() {
                Settings buildPartialInstance = buildPartialInstance();
                // Throws UninitializedMessageException when intValue was never set, for example
                // after clear().
                if (buildPartialInstance.isInitialized()) {
                    return buildPartialInstance;
                }
                throw newUninitializedMessageException(buildPartialInstance);
            }

            public Settings buildPartialInstance() {
                int i;
                Settings settings = new Settings(this);
                int i2 = this.bitField0;
                if ((i2 & 1) == 1) {
                    i = 1;
                } else {
                    i = 0;
                }
                // Values are copied even when their bit is clear; the bits alone decide what the
                // new message reports and writes.
                settings.intValue = this.intValue;
                if ((i2 & 2) == 2) {
                    i |= 2;
                }
                settings.payload = this.payload;
                settings.bitField0 = i;
                return settings;
            }

            public boolean hasIntValue() {
                return (this.bitField0 & 1) == 1;
            }

            @Override // com.google.protobuf.MessageLiteOrBuilder
            public final boolean isInitialized() {
                // Matches Settings.isInitialized: a builder counts as complete once intValue has
                // been set.
                return hasIntValue();
            }

            @Override // com.google.protobuf.GeneratedMessageLite.Builder
            public GeneratedMessageLite.Builder mergeFrom(GeneratedMessageLite message) {
                // The cast throws ClassCastException for any message type other than Settings.
                return mergeSettings((Settings) message);
            }
        }
    }

    /**
     * Interface with no members of its own, implemented by both Settings and its builder.
     */
    public interface SettingsOrBuilder extends MessageLiteOrBuilder {
    }
}
