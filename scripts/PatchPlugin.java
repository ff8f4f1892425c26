import java.io.*;
import java.util.zip.*;

/**
 * Build-time patch of kotlin-android-extensions for kotlin-maven-plugin: the published jar is
 * built against the shaded compiler (org/jetbrains/kotlin/com/intellij), the Maven plugin runs
 * the plain one (com/intellij); and its registrar reports its own removal as an ERROR, made a
 * WARNING here. Usage: java PatchPlugin.java IN.jar OUT.jar
 */
public class PatchPlugin {
    static final String REGISTRAR = "org/jetbrains/kotlin/android/synthetic/AndroidComponentRegistrar$Companion.class";

    public static void main(String[] args) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    data = patchClass(data, e.getName().equals(REGISTRAR));
                }
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
    }

    /** Rewrites the Utf8 entries of the constant pool; everything after the pool is copied. */
    static byte[] patchClass(byte[] b, boolean registrar) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    String s = in.readUTF()
                            .replace("org/jetbrains/kotlin/com/intellij/", "com/intellij/")
                            .replace("org.jetbrains.kotlin.com.intellij.", "com.intellij.");
                    if (registrar && s.equals("ERROR")) {
                        s = "WARNING";
                    }
                    out.writeUTF(s);
                    break;
                case 7: case 8: case 16: case 19: case 20:
                    out.writeShort(in.readUnsignedShort());
                    break;
                case 15:
                    out.writeByte(in.readUnsignedByte());
                    out.writeShort(in.readUnsignedShort());
                    break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    out.writeInt(in.readInt());
                    break;
                case 5: case 6:
                    out.writeLong(in.readLong());
                    i++;
                    break;
                default:
                    throw new IOException("constant pool tag " + tag);
            }
        }
        in.transferTo(out);
        return bytes.toByteArray();
    }
}
