#!/bin/bash
# Android build steps Maven can't do; run by exec-maven-plugin in generate-sources (cwd = project dir).
# Needs: unzip, Debian's aapt2 + android-framework-res (API 29), a JDK. Inputs: target/aar/*.aar (+ the
# kotlin-android-extensions jar) copied there by maven-dependency-plugin, target/db/res (the layouts stripped of data binding by DataBindingLayouts.java), src/main/AndroidManifest.xml.
set -euo pipefail
T=target A=target/aar FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/flat $T/rtxt $T/r; mkdir -p $T/classes $T/flat $T/rtxt $T/r $T/test-classes/com/android/tools
overlays=()
for f in $A/*.aar; do                       # 1) AAR classes -> target/classes, res -> compiled overlays
  d=${f%.aar}; rm -rf $d; unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d $T/classes; done
  if [ -d $d/res ]; then aapt2 compile --dir $d/res -o $T/flat/${d##*/}.zip; overlays+=(-R $T/flat/${d##*/}.zip); fi
  if [ -s $d/R.txt ]; then cat $d/R.txt >> $T/rtxt/$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2); fi
done
aapt2 compile --dir $T/db/res -o $T/flat/app.zip   # 2) link libs + app (app last = highest priority)
aapt2 link -o $T/app.apk -I $FW --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${overlays[@]}" -R $T/flat/app.zip --java target/generated-sources/databinding --output-text-symbols $T/R.txt
for f in $T/rtxt/*; do                      # 3) one R class per library package, ids taken from the app's R.txt
  p=${f##*/}; mkdir -p $T/r/${p//.//}
  sort -u -k2,2 -k3,3 $f | awk -v P=$p 'BEGIN { print "package " P "; public final class R {" }
    NR == FNR { k = $2 " " $3; sub(/^[^ ]+ [^ ]+ [^ ]+ /, ""); v[k] = $0; next }
    !(($2 " " $3) in v) { next }
    $2 != t { if (t) print "}"; t = $2; print "public static final class " t " {" }
    { print "public static final " $1 " " $3 " = " v[$2 " " $3] ";" }
    END { if (t) print "}"; print "}" }' $T/R.txt - > $T/r/${p//.//}/R.java
done
javac --release 8 -nowarn -d $T/classes $(find $T/r -name R.java)
# 4) kotlin-android-extensions is built for kotlin-compiler-embeddable (com.intellij relocated to
#    org.jetbrains.kotlin.com.intellij); kotlin-maven-plugin runs the unshaded kotlin-compiler: undo the relocation.
cat > $T/Relocate.java <<'JAVA'
import java.io.*; import java.util.zip.*;
class Relocate {
  public static void main(String[] a) throws Exception {
    try (var in = new ZipInputStream(new FileInputStream(a[0])); var out = new ZipOutputStream(new FileOutputStream(a[1]))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        byte[] b = in.readAllBytes(); out.putNextEntry(new ZipEntry(e.getName()));
        out.write(e.getName().endsWith(".class") ? fix(b) : b);
      }
    }
  }
  static byte[] fix(byte[] b) throws IOException { // rewrite CONSTANT_Utf8 entries of the constant pool, copy the rest
    var in = new DataInputStream(new ByteArrayInputStream(b)); var bo = new ByteArrayOutputStream(); var out = new DataOutputStream(bo);
    out.writeLong(in.readLong()); int n = in.readUnsignedShort(); out.writeShort(n);
    for (int i = 1; i < n; i++) {
      int t = in.readUnsignedByte(); out.writeByte(t);
      switch (t) {
        case 1 -> out.writeUTF(in.readUTF().replace("org/jetbrains/kotlin/com/intellij", "com/intellij"));
        case 5, 6 -> { out.writeLong(in.readLong()); i++; }
        case 7, 8, 16, 19, 20 -> out.writeShort(in.readShort());
        case 15 -> { out.writeByte(in.readByte()); out.writeShort(in.readShort()); }
        default -> out.writeInt(in.readInt());
      }
    }
    in.transferTo(out); return bo.toByteArray();
  }
}
JAVA
java $T/Relocate.java $A/kotlin-android-extensions-*.jar $T/kae.jar
# 5) Robolectric (binary resources) reads this from the test class path
printf '%s\n' "android_resource_apk=$PWD/$T/app.apk" "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" \
  "android_custom_package=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | cut -d'"' -f2)" \
  > $T/test-classes/com/android/tools/test_config.properties
