#!/bin/bash
# Installs (when missing) and starts Debian's ejabberd with the configuration in this folder.
set -e
here="$(cd "$(dirname "$0")" && pwd)"
if ! command -v ejabberdctl >/dev/null; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq ejabberd >/dev/null
fi
if ejabberdctl status >/dev/null 2>&1; then exit 0; fi
install -m 644 "$here/ejabberd.yml" /etc/ejabberd/ejabberd.yml
install -m 755 "$here/extauth.py" /etc/ejabberd/extauth.py
mkdir -p /run/ejabberd && chown ejabberd:ejabberd /run/ejabberd 2>/dev/null || true
ejabberdctl start
for i in $(seq 1 60); do ejabberdctl status >/dev/null 2>&1 && break; sleep 1; done
ejabberdctl status >/dev/null 2>&1 || { echo "ejabberd did not start" >&2; exit 1; }
# every online user is in every other online user's roster (see ejabberd.yml)
for i in $(seq 1 30); do ejabberdctl srg_create online campus.example online online online >/dev/null 2>&1 && break; sleep 1; done
ejabberdctl srg_user_add @online@ campus.example online campus.example
