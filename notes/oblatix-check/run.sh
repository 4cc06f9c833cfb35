#!/bin/bash
# Compile check (and smoke test) of the com.oblatix.adsdk parts that wait for the ad SDK stand-ins,
# in a throwaway copy of this tree: the SDK-bound files are removed, SdkClientManager and
# SdkBiddingManager are replaced by fakes (SdkFakes.kt.txt), the SDK-bound loaders by fakes with
# their constructor shapes (make-fakes.py), AdUtils.getLoadAdParams (GDT) is cut out, and the
# whole com/oblatix folder is one source root.
# The smoke test (SplashSmokeTest.java.txt) points the CN API base at 127.0.0.1:18733 and runs in a
# network namespace of its own.  Usage: notes/oblatix-check/run.sh [test]
set -e
HERE=$(cd "$(dirname "$0")" && pwd); TREE=$(cd "$HERE/../.." && pwd)
W=${OBLCHECK_DIR:-/tmp/oblcheck/wt}
rm -rf "$W" && mkdir -p "$W" && (cd "$TREE" && tar cf - --exclude=./.git --exclude=./target .) | (cd "$W" && tar xf -)
mkdir -p "$W/target" && { [ -d "$TREE/target/aar" ] && cp -r "$TREE/target/aar" "$W/target/" || true; }
A=$W/src/main/java/com/oblatix/adsdk
python3 "$HERE/make-fakes.py" "$A" "$W/fakes-tmp"
rm -rf "$A/adapter" "$A/biz/loader/sdk"
rm -f "$A"/rtb/banner/RtbBanner{Csj,Gdt,Google,Ubix}AdLoader.kt "$A"/rtb/splash/RtbSplash{Csj,Gdt,Jd,Ubix,Baidu,Google}AdLoader.kt
rm -f "$A/biz/manager/SdkClientManager.kt" "$A/biz/manager/SdkBiddingManager.kt" "$A/dialog/DislikeDialog.kt"
mkdir -p "$A/fakeloaders" && mv "$W"/fakes-tmp/*.kt "$A/fakeloaders/" && rmdir "$W/fakes-tmp"
cp "$HERE/SdkFakes.kt.txt" "$A/biz/manager/SdkFakes.kt"
python3 - "$A/util/AdUtils.kt" "$W/pom.xml" <<'PY'
import re, sys
p = sys.argv[1]; s = open(p).read()
s = s.replace("import com.qq.e.comm.constants.LoadAdParams\n", "")
i = s.find("fun getLoadAdParams")
k = s.index("{", i); d = 0
for m in range(k, len(s)):
    d += {'{': 1, '}': -1}.get(s[m], 0)
    if d == 0: break
s = s[:i] + "fun getLoadAdParamsRemoved() {}" + s[m + 1:]
open(p, 'w').write(s)
p = sys.argv[2]; s = open(p).read()
s = re.sub(r'\s*<source>\$\{project.basedir\}/src/main/java/com/oblatix/adsdk/[^<]*</source>', '', s)
s = s.replace('<source>${project.basedir}/stubs/src</source>',
              '<source>${project.basedir}/stubs/src</source>\n<source>${project.basedir}/src/main/java/com/oblatix</source>')
s = s.replace('<exclude>**/LocalInfo.java</exclude>', '')
open(p, 'w').write(s)
PY
cd "$W"
if [ "$1" = test ]; then
  sed -i 's#https://adx.ad-service.example/api/ys/v2/#http://127.0.0.1:18733/api/ys/v2/#' "$A/data/http/UrlConstant.kt"
  mkdir -p src/test/java/com/oblatix/adsdk && cp "$HERE/SplashSmokeTest.java.txt" src/test/java/com/oblatix/adsdk/SplashSmokeTest.java
  unshare -n bash -c 'ip link set lo up && mvn -q -o test -Dtest=SplashSmokeTest -Dsurefire.failIfNoSpecifiedTests=false'
else
  mvn -q -o compile
fi
