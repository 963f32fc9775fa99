#!/bin/sh
# Installs the stand-ins of the CSTA host's folder: the firewall script and the log4j settings.
set -e
cd "$(dirname "$0")"
mkdir -p /opt/examplecorp/CSTA/bin /opt/examplecorp/CSTA/config
install -m 755 set_iptables.sh /opt/examplecorp/CSTA/bin/
cp CAPregister.log4j.properties /opt/examplecorp/CSTA/config/
