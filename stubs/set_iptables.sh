#!/bin/sh
# Stand-in for the CSTA host's firewall script: it changes no firewall. For each address in the file given
# as its argument it writes the rule that would let that address in to iptables.rules beside that file.
while read -r address; do
    [ -n "$address" ] && echo "-A INPUT -s $address -j ACCEPT"
done < "$1" > "$(dirname "$1")/iptables.rules"
exit 0
