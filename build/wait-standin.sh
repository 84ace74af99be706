#!/usr/bin/env bash
# Waits (up to a minute) until the stand-in web service that Maven started answers on 127.0.0.1:443.
for _ in $(seq 1 120); do
  (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && exit 0
  sleep 0.5
done
echo "the stand-in web service did not start on 127.0.0.1:443" >&2
exit 1
