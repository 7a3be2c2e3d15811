#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, and for an app runs aapt to make R and the resource apk.
#   prepare.sh libs <module dir>          classes.jar of each AAR into target/classes
#   prepare.sh app  <module dir> <package> res of each AAR into aapt; test AARs into target/test-libs (surefire's class path)
set -euo pipefail
mode=$1; dir=$2; pkg=${3:-}
t=$dir/target
[ "$mode" = none ] && exit 0
mkdir -p "$t/aars" "$t/classes" "$t/test-libs"
shopt -s nullglob
is_test() { case "$(basename "$1")" in monitor-*|espresso-*|runner-*|core-1*|junit-1*) return 0;; esac; return 1; }
for aar in "$t"/aars/*.aar; do
  u=${aar%.aar}
  if [ ! -d "$u" ]; then mkdir -p "$u"; (cd "$u" && unzip -qo "$aar"); fi
  if is_test "$aar"; then [ "$mode" = app ] || continue; dest=$t/test-libs
  elif [ "$mode" = libs ]; then dest=$t/classes
  else continue; fi
  for j in "$u"/classes.jar "$u"/libs/*.jar; do (cd "$dest" && unzip -qo "$j" -x 'META-INF/*' >/dev/null || [ $? -eq 11 ]); done
done
[ "$mode" = app ] || exit 0

# Resource dirs: the app's own first, then each AAR that has resources (dependents before their dependencies).
order="design appcompat-v7 recyclerview-v7 transition"
res=(-S "$dir/src/main/res"); extra=()
add() { local u=$1; [ -d "$u/res" ] && [ -n "$(ls -A "$u/res")" ] || return 0
  res+=(-S "$u/res"); extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$u/AndroidManifest.xml" | head -1)"); }
for name in $order; do for u in "$t"/aars/$name-[0-9]*/; do add "${u%/}"; done; done
for u in "$t"/aars/*/; do u=${u%/}; is_test "$u" && continue
  case " $order " in *" $(basename "$u" | sed 's/-[0-9][0-9.]*$//') "*) continue;; esac; add "$u"; done
assets=$t/merged-assets; rm -rf "$assets"; mkdir -p "$assets"
for u in "$t"/aars/*/; do [ -d "$u/assets" ] && cp -r "$u/assets/." "$assets/"; done
[ -d "$dir/src/main/assets" ] && cp -r "$dir/src/main/assets/." "$assets/"
mkdir -p "$t/generated-sources/r"
IFS=: ; packages="${extra[*]}"; unset IFS
aapt package -f -m --auto-add-overlay -M "$dir/src/main/AndroidManifest.xml" "${res[@]}" -A "$assets" \
  -I /usr/share/android-framework-res/framework-res.apk ${packages:+--extra-packages "$packages"} \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
